/*
 * Lets the user pick a firmware file for the connected tool in a modal dialog and reports the
 * chosen path as the option value. display calls CreateDialog, which first runs GetDefaultData;
 * that calls GetXMLData, which reads the tool's mediator XML and calls GetPrefixAndSuffix.
 * Together they fill the shared fields JarName, JarSubDir, FWPrefix, FWSuffix and InstallDir,
 * which configure BrowseJPanel. When OK is pressed, the panel's chosen path goes into
 * DownloadPath. commitChanges and getValue then read DownloadPath.
 */
package GalraVia;

import com.microchip.crownking.opt.Option;
import com.microchip.crownking.opt.swing.DialogBasedOptionEditor;
import com.microchip.mplab.libs.MPLABDocumentLocator.MPLABDocumentLocator;
import com.microchip.mplab.libs.Utils.XMLHelpers;
import com.microchip.mplab.mdbcore.ToolExecMediator.TexDocumentLocator;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;

import javax.swing.JOptionPane;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.Exceptions;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import lorvatra.LorvaTraApp;
import lorvatra.common.SharedData;

public class FirmwareBrowser implements DialogBasedOptionEditor {
     //SharedData library
    SharedData sharedData = null;
       
   
    /**
     * Each editor request gets a new FirmwareBrowser; the window and option passed in are not
     * used.
     */
    public static class Factory implements DialogBasedOptionEditor.Factory {
            public DialogBasedOptionEditor create(Window Wnd, Option Opt) {
                    return new FirmwareBrowser();
            }
    }

    protected void CreateDialog(){
        try
        {
            // Must run before the panel is built, because the panel's constructor takes the field
            // values this call fills.
            GetDefaultData();
            BrowseJPanel Panel = new BrowseJPanel(InstallDir, JarName, JarSubDir, FWPrefix, FWSuffix);

            // A one-element array lets the listener reach the descriptor built after it;
            // descriptorPtr is filled before the dialog is shown.
            final DialogDescriptor[] descriptorPtr = new DialogDescriptor[1];

            ActionListener ButtonListener = new ActionListener(){
                public void actionPerformed(ActionEvent ev){
                    // Cancel, or closing the dialog, leaves DownloadPath unchanged, so it stays
                    // null unless an earlier OK set it.
                    if(descriptorPtr[0].getValue() == DialogDescriptor.OK_OPTION)
                    {
                        DownloadPath = BrowseJPanel.GetDownloadPath();
                    }
                    else if(descriptorPtr[0].getValue() == DialogDescriptor.CANCEL_OPTION)
                    {
                    }

                }
            };

            DialogDescriptor descriptor = new DialogDescriptor(Panel, "", true, DialogDescriptor.OK_CANCEL_OPTION,
                                                               DialogDescriptor.OK_OPTION, DialogDescriptor.DEFAULT_ALIGN, null, ButtonListener);
            Dialog d = DialogDisplayer.getDefault().createDialog(descriptor);
            d.setTitle("Firmware Browser");
            d.pack();
            descriptorPtr[0] = descriptor;
            d.setLocationRelativeTo(LorvaTraApp.getApplication().getMainFrame());
            d.setVisible(true);

        } catch (Exception ex) { //minimally handle exception
                // Any exception raised while gathering tool data or building the dialog ends up
                // here, so the user sees a request to connect a tool and no dialog opens.
                JOptionPane.showMessageDialog(LorvaTraApp.getApplication().getView().getFrame(),
                                "Please connect a tool to choose firmware file",
                                "Error",
                                JOptionPane.ERROR_MESSAGE);
                Exceptions.printStackTrace(ex);
        }
    }

    protected void GetDefaultData() throws Exception{

        MPLABDocumentLocator mdl = new MPLABDocumentLocator();

        GetXMLData();

        // These fixed names are checked after GetXMLData, so for these four jars they overwrite
        // any prefix and suffix read from the XML.
        if(JarName.equals("REALICE.jar")){

            FWPrefix = "RIFW";
            FWSuffix = ".jam";

        }
        
        if(JarName.equals("ICD3.jar")){

            FWPrefix = "ICD3FW";
            FWSuffix = ".jam";

        }

        if(JarName.equals("PICKIT3.jar")){

            FWPrefix = "PK3FW";
            FWSuffix = ".jam";

        }

        if(JarName.equals("PM3.jar")){

            FWPrefix = "pm3";
            FWSuffix = ".mjc";

        }

        mdl.setJar(JarName);
        mdl.setFileRegularExpression(".*");

        // GetXMLData copies JarName into JarSubDir when the XML has no jarpath, so equality means
        // there is no real sub-path to set.
        if((JarSubDir != null)&&(!JarSubDir.isEmpty())){

            if(!JarSubDir.equals(JarName)){

                mdl.setJarPath(JarSubDir);

            }

        }

        InstallDir = mdl.findDoc();
        // Example: if findDoc returns "C:\mp\ICD3.jar", indexOf gives 6 and substring(0, 5) yields
        // "C:\mp"; the -1 drops the separator before the jar name.
        if(InstallDir != null){

            // keep only the directory that contains the jar
            InstallDir = InstallDir.substring(0, InstallDir.indexOf(JarName)-1);

        }

    }

    protected void GetXMLData() throws Exception{

         String ToolName = null;
         String DeviceName = null;

         this.sharedData = SharedData.getSingletonObject();
         Assembly assemb = this.sharedData.getLibrary().getAssemblySession();
         if(assemb != null){

             ToolName = assemb.GetToolClass();

         }

         DeviceName = assemb.GetDeviceName();

         if((ToolName != null) && (!ToolName.isEmpty())){

             // Keeps only the last dot-separated part of the tool class, so "x.y.Tool" looks up
             // "Tool.toolMediator".
             ToolName = ToolName.substring(ToolName.lastIndexOf(".") + 1);

             TexDocumentLocator TDl = new TexDocumentLocator();
             TDl.setFileName(ToolName + ".toolMediator");

             InputStream XMLFile = TDl.locateDoc();

             // The second stream from locateDoc is kept for GetPrefixAndSuffix, which parses the
             // mediator document a second time while XMLFile is used here.
             TexFileStream = TDl.locateDoc();

             if(XMLFile != null){

                 XMLHelpers Xmh = new XMLHelpers();
                 if(Xmh != null){

                     Document Doc = Xmh.OpenXMLFileAndReturnDoc(XMLFile, "http://crownking/tex");
                     if(Doc != null){

                         Node node = Xmh.GetNode("/tex:tex/tex:execdesc", Doc);
                         if(node != null){

                             JarName = Xmh.GetNodeAttributeText(node, "tex:jarfile");
                             JarSubDir = Xmh.GetNodeAttributeText(node, "tex:jarpath");
                             System.out.println("JARNAME:" + JarName);
                             System.out.println("JARSUBDIR:" + JarSubDir);
                             if(JarSubDir == null){

                                 JarSubDir = JarName;

                             }

                             // Selects the lookup-table record whose tex:device attribute equals
                             // the session's device name.
                             String Exp = String.format("/tex:tex/tex:lookuptable/tex:devicerecord[@tex:device='%s']", DeviceName);
                             node = Xmh.GetNode(Exp, Doc);

                             // If no record matched, node is null; GetPrefixAndSuffix then throws
                             // inside its own try, and its catch leaves the prefix and suffix
                             // unchanged.
                             GetPrefixAndSuffix(node);

                         }

                     }

                 }

                 XMLFile.close();

             }

             if(TexFileStream != null){

                 TexFileStream.close();

             }

         }

     }

    protected void GetPrefixAndSuffix(Node node){

        try{

            XMLHelpers XMLH = new XMLHelpers();
            NodeList List = node.getChildNodes();
            Node Temp = null;
            String descid = null;

            for(int i=0; i < List.getLength(); i++){

                Temp = List.item(i);

                if((Temp.getNodeType() == Node.ELEMENT_NODE)){

                    // The first element child whose tex:param is "fw" supplies the descid; any
                    // later matches are ignored.
                    if(XMLH.GetNodeAttributeText(Temp, "tex:param").equals("fw")){

                        descid = XMLH.GetNodeAttributeText(Temp, "tex:descid");
                        break;

                    }

                }

            }

            if(descid != null){

                Document Doc = XMLH.OpenXMLFileAndReturnDoc(TexFileStream, "http://crownking/tex");
                String Exp = String.format("/tex:tex/tex:execdesc[@tex:descid='%s']", descid);
                Temp = XMLH.GetNode(Exp, Doc);

                Exp = XMLH.GetNodeAttributeText(Temp, "tex:fileregexp");
                if(Exp != null){

                    FWPrefix = Exp.substring(0, Exp.lastIndexOf("\\")-1);
                    if(FWPrefix.contains("[")){
                        FWPrefix = FWPrefix.substring(0, FWPrefix.indexOf("["));
                    }
                    FWSuffix = Exp.substring(Exp.lastIndexOf("\\")+1);

                }

            }

        }
        catch(Exception Ex){



        }

    }

    @Override
    public void display(){

            CreateDialog();

    }

    /**
     * Reports success only if the OK button stored a non-empty path.
     */
    @Override
    public boolean commitChanges(){
        boolean RetVal = true;

        if((DownloadPath == null) || (DownloadPath.isEmpty())){

            RetVal = false;

        }

        return RetVal;
    }

    @Override
    public String getValue() {
            return DownloadPath;
    }

    @Override
    public void setInitialDir(String initialDir) {
            throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setBaseDir(String baseDir) {
            throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The empty defaults stay in place wherever the XML lookups find nothing.
     */
    protected String InstallDir = "";
    protected String JarSubDir = "";
    protected String JarName = "";
    protected String FWPrefix = "";
    protected String FWSuffix = "";

    /**
     * Set and closed in GetXMLData, and read by GetPrefixAndSuffix between those two steps.
     */
    InputStream TexFileStream;


    /**
     * Stays null until the dialog's OK handler stores the panel's path.
     */
    protected String DownloadPath = null;
}
