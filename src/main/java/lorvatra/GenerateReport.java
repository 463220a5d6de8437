/*
 * Writes a plain-text production report to a folder per device, but only when the global property
 * "Generate Reports" is true. kickoff writes a fixed sequence of tab-aligned "label :value" lines
 * through writeToReportFile and then closes the stream. These lines cover the header constants,
 * the device name, the checksum, the counts, the yield and the version. writeToReportFile fetches
 * SharedData and the global properties on every call and opens the file lazily on the first
 * enabled write. kickoff reads sharedData and advProp directly, so it depends on its first
 * writeToReportFile call having set both.
 */
package lorvatra;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.openide.util.Exceptions;

import lorvatra.common.SharedData;

public class GenerateReport {

    private SharedData sharedData;
    /**
     * Set true by facilitateReports only after the output stream has opened.
     */
    private boolean reportWriterFlag = false;
    /**
     * Kept open across writeToReportFile calls and closed at the end of kickoff.
     */
    private FileOutputStream reportWriter;
    private Properties advProp;

    /**
     * Fixed header values, which also form the start of the report file name.
     */
    private static String customer_Name = "MPLAB-IPE-customer";
    private static String Baan_No = "000001";
    private static String project_name = "Project-1";
    private static String station_type = "PGM#1";
    private static String Lot_No = "001";
    private static String Operator_Badge = "I00000";

    public void writeToReportFile(String x) {
        sharedData = SharedData.getSingletonObject();
        advProp = sharedData.getGlobalProps();
        try {
            // A missing or non-"true" value means no line is written and no file or folder is
            // created.
            if ((Boolean.parseBoolean(advProp.getProperty("Generate Reports", "false")))) {
                // If opening fails, reportWriter stays null, so the second check below retries
                // within the same call.
                if (!reportWriterFlag) {
                    facilitateReports();
                }
                if (reportWriter == null) {
                    facilitateReports();
                }
                // Uses the platform default charset. An IOException is printed, not rethrown, so a
                // failed line is skipped silently, as is every line when the file cannot be opened.
                if (reportWriter != null) {
                    reportWriter.write(x.getBytes());
                    reportWriter.flush();
                }
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    public void kickoff() {
        writeToReportFile("Customer Name\t\t\t:" + customer_Name + "\r\n");
        writeToReportFile("Project ID\t\t\t:" + project_name + "\r\n");
        writeToReportFile("Lot No\t\t\t\t:" + Lot_No + "\r\n");
        // Takes the text after "#", for example "PGM#1" gives "1".
        writeToReportFile("Station Number\t\t\t:" + station_type.split("#")[1] + "\r\n");
        writeToReportFile("Station Type\t\t\t:" + station_type + "\r\n");
        writeToReportFile("Customer File\t\t\t:" + getHexFile() + "\r\n");
        writeToReportFile("Device No\t\t\t:" + sharedData.getDevName() + "\r\n");
        //package details are fixed placeholder values
        writeToReportFile("Package code\t\t\t:0123\r\n");
        writeToReportFile("Package Style\t\t\t:ABC\r\n");
        writeToReportFile("Socket module\t\t\t:XYZ\r\n");
        writeToReportFile("Operator Badge No\t\t:" + Operator_Badge + "\r\n");

        // The checksum is printed as uppercase hex, for example 48879 gives "BEEF".
        writeToReportFile("Device Checksum\t\t\t:" + Long.toHexString(sharedData.getCurrentChecksum()).toUpperCase() + "\r\n");
        writeToReportFile("Date/Time started\t\t:" + sharedData.getTime() + "\r\n");
        writeToReportFile("Date/Time finished\t\t:" + sharedData.getTime() + "\r\n\r\n");
        writeToReportFile("--------------------------------------------------\r\n\r\n");
        // Counts are copied as raw property strings and default to "0000".
        writeToReportFile("Total Programming Qty\t\t:" + advProp.getProperty("total count", "0000") + "\r\n");
        writeToReportFile("Total Passed Qty\t\t:" + advProp.getProperty("pass count", "0000") + "\r\n");
        writeToReportFile("Total Reject Qty\t\t:" + advProp.getProperty("fail count", "0000") + "\r\n");
        writeToReportFile("Total Yield\t\t\t:" + getYield() + "\r\n\r\n");
        writeToReportFile("--------------------------------------------------\r\n\r\n");
        writeToReportFile("Programming Attempts\t\t:" + advProp.getProperty("total count", "0000") + "\r\n");
        writeToReportFile("Programming Efficiency\t\t:" + getYield() + "\r\n\r\n");
        writeToReportFile("--------------------------------------------------\r\n\r\n");
        writeToReportFile("IPE Version\t\t\t:" + getVersion() + "\r\n\r\n");
        writeToReportFile("--------------------------------------------------\r\n\r\n");
        try {
            if (reportWriter != null) {
                reportWriter.close();
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    private boolean facilitateReports() {
        reportWriterFlag = false;
        // The file name is the header constants followed by two SharedData time strings; the
        // characters allowed in it depend on how SharedData formats them.
        String reportFile = customer_Name + Baan_No + project_name + station_type + SharedData.getDateandTime() + sharedData.getTime();
        // Reports go under "Reports.path" or, by default, the user's home directory.
        String wd = advProp.getProperty("Reports.path", System.getProperty("user.home"));
        // mkdirs also returns false when the directory already exists; "Failed" is printed only
        // when it is not there afterwards.
        boolean success = (new File(wd + "/IPE Reports/" + sharedData.getDevName())).mkdirs();
        if (success) {
            System.out.println("Created directory" + wd + "/IPE Reports/" + sharedData.getDevName());
        } else if (!new File(wd + "/IPE Reports/" + sharedData.getDevName()).isDirectory()) {
            System.out.println("Failed to create directory" + wd + "/IPE Reports/" + sharedData.getDevName());
        }

        File report = new File(wd + "/IPE Reports/" + sharedData.getDevName() + "/" + reportFile + ".txt");
        try {
            report.createNewFile();
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        try {
            // Opening with FileOutputStream truncates any existing file with the same name.
            reportWriter = new FileOutputStream(report.getAbsolutePath());
            reportWriterFlag = true;
        } catch (FileNotFoundException ex) {
            Exceptions.printStackTrace(ex);
        }
        return reportWriterFlag;
    }

    /**
     * The yield is pass divided by total as a float, for example "0045" over "0050" gives "0.9". A
     * zero total gives the string "NaN" rather than dividing. Non-numeric counts throw
     * NumberFormatException, which is not caught.
     */
    private String getYield() {
        String yield = "";
        long pass = Long.parseLong(advProp.getProperty("pass count", "0000").trim());
        long total = Long.parseLong(advProp.getProperty("total count", "0000").trim());
        if(total != 0){
            float f_yield = (float) pass / total;
            yield = Float.toString(f_yield);
        }else{
            yield = "NaN";
        }
        return yield;
    }

    private String getHexFile() {
        String hexPath = LorvaTraApp.getApplication().getView().hexFileLocation.getText();
        // The view's placeholder text, which starts with "Please", is reported as "No file
        // selected".
        if (hexPath.startsWith("Please")) {
            hexPath = "No file selected";
        }
        return hexPath;
    }

    private String getVersion() {
        // The version string comes from the "Application.version" key in the resource map for
        // GenerateReport.
        ResourceMap resourceMap = Application.getInstance(LorvaTraApp.class).getContext().getResourceMap(GenerateReport.class);
        return resourceMap.getString("Application.version");
    }
}
