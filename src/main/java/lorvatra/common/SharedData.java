package lorvatra.common;

import com.microchip.crownking.Pair;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.ipelib.IPELibrary;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyFactory;
import com.microchip.mplab.mdbcore.checksum.Checksum;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.debugger.SDCardInterface;
import com.microchip.mplab.mdbcore.loader.LoadException;
import com.microchip.mplab.mdbcore.loader.Loader;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Properties;
import java.util.Random;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.swing.table.TableCellEditor;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.openide.util.Exceptions;

import lorvatra.LorvaTraApp;

/**
 * Utility class that has functionality to load ,save hex files, holds the MDB related data 
 * and returns the formatted data as Strings for display.
 */
public class SharedData{
    private Assembly mdbSession = null;
    /**
     * Every memory array starts empty. The byte[] setters copy into the existing array, so the
     * matching size setter must run first, or a non-empty buffer overflows it.
     */
    private byte[] pgmMemBytes = new byte[0];
    private byte[] userIDMemBytes=new byte[0];
    public Properties globalProps=null;
    private  byte[] deviceIDBytes=new byte[0];
    private  Debugger mdb=null;
    private java.util.List<TableCellEditor> editors=new java.util.ArrayList<TableCellEditor>();
    private Pair<java.lang.Long, java.lang.Long> EDataRange= null;
    private int gotoAddress = 0;
    private boolean bEnduranceRunning = false;
    private Loader loader;
    private String sVerifyReport="";
    private boolean bOrgbit = false;
    private boolean lastOperationStatus = false;
    private boolean showAnimationStatus = false;
    private Pair<Integer,Integer> usrSelectedRange = null;
    private boolean isUpdateGrid = false;
    private boolean isUserPatWrite = false;
    private int familyIndex = 0;
    private SDCardInterface sdc;
    private int deviceIndex = 0;
    private AssemblyFactory assF;
    private byte[] eeMemBytes = new byte[0];
    private Properties properties = null;
    private byte[] bootMemBytes = new byte[0];
    private byte[] testMemBytes = new byte[0];
    private byte[] auxMemBytes = new byte[0];
    private RandomAccessFile sqtpFile;
    public boolean makePK2Work = false;
    public boolean sqtpAdded = false;
    public String sqtpFileName = "";
    public boolean icansetspeed = false;
    private byte[] flashData = new byte[0];
    public boolean tool_connected  = false;
    private String[] EnvInfo = new String[2];
    private long cksum;
    public boolean cleanInstall = false;
    public boolean advancedUser = false;
    public boolean hold = false;
    public boolean CopyEnvironmentMode = false;
    public boolean pm3BrowserMode = false;
    private String connectedTool = "";
    private IPELibrary ipelib;
    public boolean holdUpdate = false;
    private static SharedData ref;
    /** Private constructor; the single instance is created by getSingletonObject().
    */
    private SharedData(){
    }

    /**
     * Copies only when the lengths match exactly. Otherwise it returns false and leaves the buffer
     * untouched.
     */
    public boolean setMemoryBytesForRead(byte[] buffer) {
        boolean bRet = false;

        if (pgmMemBytes.length == buffer.length) {
            System.arraycopy(buffer, 0, pgmMemBytes, 0, buffer.length);
            bRet = true;
        }
        return bRet;
    }

    public void setConnectedToolName(String string) {
        this.connectedTool = string;
    }

    /**
     * Reads the name from the library's assembly session, not from the value stored by
     * setConnectedToolName, so setLibrary must have been called with a live session.
     */
    public String getConnectedToolName() {
        return this.ipelib.getAssemblySession().GetToolName();
    }

    public void setLibrary(IPELibrary ipelib) {
        this.ipelib = ipelib;
    }

    public IPELibrary getLibrary() {
        return ipelib;
    }

    /**
     * Copies into the existing array. A longer buffer throws ArrayIndexOutOfBoundsException, and a
     * shorter one leaves the tail bytes as they were. The result is always true.
     */
    public boolean setUSerIDBytes(byte[] buffer) {
        boolean bRet = false;
        
        System.arraycopy(buffer, 0, this.userIDMemBytes, 0, buffer.length);
        bRet = true;
        
        return bRet;
    }
    public byte[] getUserIDBytes(){
        return userIDMemBytes;
    }
    /**
     * API to initialize the programmer memory
     *
     * @param
     * <code>byte[]</code>  - buffer holds the dump data
     * @return
     * <code>boolean</code> true - when the API successfully apply the buffer data to
     * programmer memory, otherwise false
     */
    public boolean setPgmMemBytes(byte[] buffer) {
        boolean bRet = false;
        
        System.arraycopy(buffer, 0, this.pgmMemBytes, 0, buffer.length);
        bRet = true;
        
        return bRet;
    }

    public boolean setAuxMemBytes(byte[] buffer){
        boolean retVal=false;
        System.arraycopy(buffer, 0, auxMemBytes, 0, buffer.length);
        retVal = true;
        return retVal;
    }
    public String getWD(){
        // On Windows the folder sits under APPDATA with slashes made forward and the application
        // version appended. Elsewhere it is the home directory with no version.
        ResourceMap running_map = Application.getInstance(LorvaTraApp.class).getContext().getResourceMap(LorvaTraApp.class);
        String version = running_map.getString("Application.version");
        String wd=(System.getProperty("user.home"));
        if (System.getProperty("os.name").contains("Windows")){
           wd=System.getenv("APPDATA");
           wd = wd.replace("\\", "/");
           wd = wd+"/MPLABX IPE/"+version;
        }
        
        return wd;
    }
    /**
     * API to initialize the Flash boot  memory
     *
     * @param
     * <code>byte[]</code>  - buffer holds the dump data
     * @return
     * <code>boolean</code> true - when the API successfully apply the buffer data to
     * programmer memory, otherwise false
     */
    public boolean setBootFlashBytes(byte[] buffer){
        boolean retVal=false;
        System.arraycopy(buffer, 0, bootMemBytes, 0, buffer.length);
        retVal = true;
        return retVal;
    }
    public boolean setTestMemBytes(byte[] buffer){
        boolean retVal=false;
        System.arraycopy(buffer, 0, testMemBytes, 0, buffer.length);
        retVal=true;
        return retVal;
    }
    public void setUpdateGrid(boolean bUpdate){
        isUpdateGrid = bUpdate;
    }
    public boolean getUpdateGrid(){
        return isUpdateGrid;
    }

    public AssemblyFactory getAssF(){
        return assF;
    }
    
    public void setSelectedRange(Pair<Integer,Integer> pSelectedRange)
    {
        this.usrSelectedRange = pSelectedRange;
    }
    public Pair<Integer,Integer> getSelectedRange()
    {
        return usrSelectedRange;
    }
    public void setAnimProcess(boolean status){
        showAnimationStatus = status;
    }
    public boolean getAnimProcess(){
        return showAnimationStatus;
    }
    public void ClearTextAreaForVerify() {
        sVerifyReport = "";
    }
    public void setTextForVerifyReport(String text) {
        // Appends to the report. ClearTextAreaForVerify empties it again.
        sVerifyReport+=text;
    }
    public String getTextForVerifyReport() {
        return sVerifyReport;
    }
    public void setLastOperationStatus(boolean status) {
        lastOperationStatus =  status;
    }
    public boolean getLastOperationStatus() {
        return lastOperationStatus;
    }
    public void setOrgBit(boolean orgBit) {
        this.bOrgbit = orgBit;
    }
    public boolean getOrgBit() {
        return this.bOrgbit;
    }

    public boolean getEndruanceStatus() {
        return bEnduranceRunning;
    }
    public void setEndruanceStatus(boolean status) {
        bEnduranceRunning = status;
    }
    
    public int getGotoAddress() {
        return this.gotoAddress;
    }
    public void setGotoAddress(int address) {
        this.gotoAddress = address;
    }

    public void setMemRange(Pair<java.lang.Long, java.lang.Long> range) {
        EDataRange = range;
    }

    /**
     * Converts the selected row range into byte addresses: 32 bytes per row with orgBit set, 16
     * otherwise. Rows 2..3 without orgBit give 32..63. A range must have been set through
     * setSelectedRange before this is called.
     */
    public Pair<java.lang.Long, java.lang.Long> getSelRangeLocation() {
        boolean orgBit = false;
        long pmemBegin = 0;
        long pmemEnd = 0;
        Pair<java.lang.Long, java.lang.Long> retVal = new Pair<java.lang.Long, java.lang.Long>(0L, 0L);

        orgBit = this.getOrgBit();

        /* Get the user selected range */
        Pair<Integer, Integer> memVal = this.getSelectedRange();
        pmemBegin = memVal.first;
        pmemEnd = memVal.second;

        if (orgBit) {
            pmemBegin = pmemBegin * 32;
            pmemEnd = (pmemEnd * 32) + 31;
        } else {
            pmemBegin = pmemBegin * 16;
            pmemEnd = (pmemEnd * 16) + 15;
        }

        retVal.first = pmemBegin;
        retVal.second = pmemEnd;

        return retVal;
    }
    /**
     * Copies the inclusive range pmemBegin..pmemEnd. Returns null when the range is empty (end
     * before begin) or when the buffer length differs from totBytes. Row 0 alone without orgBit
     * gives begin 0 and end 15, so 16 bytes are copied.
     */
    public byte[] getSelRangeBytes(int totBytes) {
        long pmemBegin = 0;
        long pmemEnd = 0;
        int byteOffset = 0;
        int counter = 0;

        /* Get the user selected address locations */
        Pair<java.lang.Long, java.lang.Long> memLoc = this.getSelRangeLocation();
        pmemBegin = memLoc.first;
        pmemEnd = memLoc.second;
        byteOffset =(int) (pmemEnd - pmemBegin) + 1;
        byte[] bMemory = null;
        
        if (byteOffset>0 && pgmMemBytes.length == totBytes) {
            bMemory = new byte[byteOffset];
            counter = (int) pmemBegin;
            for (int i = 0; i < byteOffset; i++, counter++)
                bMemory[i] = pgmMemBytes[counter];
        }
        
        return bMemory;
    }
    /**
     * Acts only when totalBytes equals the current buffer length, and always returns true.
     * Addresses here are inclusive byte indexes into the existing buffer, which is never
     * reallocated.
     */
    public boolean fillBufEEPROMData(boolean m_fOrgbit, int type, int dat, int dat1, int Saddr, int Eaddr,int totalBytes) {
        int k, cnt = 0;
        byte data = 0;
        byte datalsb = 0;
        boolean bToggle = false;
        if(totalBytes==pgmMemBytes.length)
        {
        switch(type)
        {
            case 1://fill it with 0x0011 0022 0026 ...........

                // With orgBit set, Eaddr is reduced to a word count so each pass writes one
                // big-endian 16-bit value. For example, Saddr 0 and Eaddr 7 give Eaddr 3, so k
                // runs 0..3 and four words fill bytes 0..7.
                if(m_fOrgbit)
                {
                    cnt = Saddr;
                    Eaddr =  Eaddr - Saddr;
                    Eaddr =  Eaddr / 2;
                    Eaddr = Saddr + Eaddr;

                    for(k=Saddr; k<=Eaddr ;k++)
                    {
                        pgmMemBytes[cnt] = (byte)(dat / 256);
                        pgmMemBytes[cnt+1] = (byte)(dat % 256);
                        dat++;
                        // The word counter wraps from 0xFFFF back to 0. The byte-wide branch below
                        // has no wrap, and its cast keeps only the low 8 bits.
                        if(dat > 0xffff)
                            dat = 0;
                        cnt = cnt + 2;
                    }

                }
                else
                {
                    for(k=Saddr; k<=Eaddr ;k++)
                    {
                        pgmMemBytes[k] = (byte)dat;
                        dat++;
                    }
                }
            break;

            case 2: //invert the address conent

                if(pgmMemBytes.length == totalBytes)
                {
                    for(k=Saddr; k<=Eaddr ;k++)
                    {
                        dat = pgmMemBytes[k];
                        byte resVal = (byte) ((byte) dat ^ 0xff);
                        pgmMemBytes[k] = resVal;
                    }

                }
            break;

            case 3:         
                //random data
                {
                    Random randomGenerator = new Random();
                    int randomSize = (Eaddr - Saddr)+1;
                    int counter = 0;
                    byte[] tempBytes = null;
                    if (randomSize > 0) {
                        tempBytes = new byte[randomSize]; // Random byte array
                        randomGenerator.nextBytes(tempBytes);
                        // The random block is written only when the buffer is at least as long as
                        // the range. Otherwise nothing changes.
                        if (pgmMemBytes.length >= tempBytes.length) {
                            for (k = Saddr; k <= Eaddr; k++) {
                                pgmMemBytes[k] = tempBytes[counter];
                                counter++;
                            }
                        }
                    }
                }
            break;

            case 4://fill  hex data alternatively

                if(m_fOrgbit)
                {
                    datalsb = 0;
                    cnt = Saddr;

                    Eaddr =  Eaddr - Saddr;
                    Eaddr =  Eaddr / 2;
                    Eaddr = Saddr + Eaddr;

                    for(k=Saddr; k<=Eaddr ;k++)
                    {
                        // The toggle flips on k reaching a multiple of 16, counted from absolute
                        // index 0 and not from Saddr. A range starting at 8 therefore switches
                        // value after 8 entries.
                        if((k != 0) && (k % 16 == 0))
                            bToggle = !bToggle;
                        // The first block of 16 uses dat1 in the word branch and dat in the byte
                        // branch, because bToggle starts false in both.
                        if(bToggle)
                        {
                            data = (byte)(dat/256);
                            datalsb = (byte)(dat % 256);

                        }
                        else
                        {
                            data = (byte)(dat1/256);
                            datalsb = (byte)(dat1 % 256);
                        }
                        pgmMemBytes[cnt] = data;
                        pgmMemBytes[cnt + 1] = datalsb;
                        cnt = cnt + 2;
                    }
                }
                else
                {
                    for(k=Saddr; k<=Eaddr ;k++)
                    {
                        if((k != 0) && (k % 16 == 0))
                            bToggle = !bToggle;
                        if(bToggle)
                        {
                            data = (byte)dat1;
                        }
                        else
                        {
                            data = (byte)dat;
                        }
                        pgmMemBytes[k] = data;

                    }
                }
             break;

            default:
            break;

        }
        }
        return true;
    }
    /**
     * Method to convert any string representation to long value
     * for eg:"0A" in hex value 16 to string, which returns the long value 10
     * @param s the string type input data
     * @param radix value for conversion
     * @return long after conversion
     */
    public long toLong(String s, int radix)
    {
        long v=0;

        // Null input throws NullPointerException. Empty or unparseable text gives 0. A leading 0x
        // is stripped for any radix, so "0x1F" with radix 16 gives 31.
        s= s.trim().toLowerCase();
        try
        {
            if(s.length() == 0)
            {
               v=0L;
            }
            else
            {
                if(s.startsWith("0x") || s.startsWith("0X"))
                {
                    s=s.substring(2);
                }

                v=Long.parseLong(s,radix);
            }
        }catch (NumberFormatException ex) {

            v=0L;
        }

        return v;
    }
    /**
     * Unlike the overload above, this one replaces pgmMemBytes with a new array of Eaddr - Saddr
     * bytes for types 1, 3 and 4, and its loops stop before Eaddr. The buffer's first byte stands for
     * Saddr, so writes index by k - Saddr.
     */
    public boolean fillBufEEPROMData(boolean m_fOrgbit, int type, int dat, int dat1, int Saddr, int Eaddr) {
        int k, cnt = 0;
        byte data = 0;
        byte datalsb = 0;
        boolean bToggle = false;
        int memSize = Eaddr - Saddr;
        switch (type) {
            case 1://fill it with 0x0011 0022 0026 ...........

                if (m_fOrgbit) {
                    cnt = 0;

                    Eaddr = Eaddr - Saddr;
                    Eaddr = Eaddr / 2;
                    Eaddr = Saddr + Eaddr;

                    pgmMemBytes = new byte[memSize];

                    for (k = Saddr; k < Eaddr; k++) {
                        pgmMemBytes[cnt] = (byte) (dat / 256);
                        pgmMemBytes[cnt + 1] = (byte) (dat % 256);
                        dat++;
                        if (dat > 0xffff) {
                            dat = 0;
                        }
                        cnt = cnt + 2;
                    }

                } 
                else 
                {
                    pgmMemBytes = new byte[memSize];
                    for (k = Saddr; k < Eaddr; k++) {
                        pgmMemBytes[k - Saddr] = (byte) dat;
                        dat++;
                    }
                }
                break;

            case 2: //invert the address conent

                // Inversion keeps the existing buffer and runs only when its length already equals
                // Eaddr - Saddr.
                if (pgmMemBytes.length == memSize) {
                    for (k = Saddr; k < Eaddr; k++) {
                        dat = pgmMemBytes[k - Saddr];
                        byte resVal = (byte) ((byte) dat ^ 0xff);
                        pgmMemBytes[k - Saddr] = resVal;
                    }

                }
                break;

            case 3:
            //random data
            {
                Random randomGenerator = new Random();
                // The whole new buffer is filled with random bytes, whatever Saddr is.
                pgmMemBytes = new byte[memSize];
                randomGenerator.nextBytes(pgmMemBytes);
            }
            break;

            case 4://fill  hex data alternatively

                if (m_fOrgbit) {
                    datalsb = 0;
                    cnt = 0;

                    Eaddr = Eaddr - Saddr;
                    Eaddr = Eaddr / 2;
                    Eaddr = Saddr + Eaddr;

                    pgmMemBytes = new byte[memSize];

                    for (k = Saddr; k < Eaddr; k++) {
                        if ((k != 0) && (k % 16 == 0)) {
                            bToggle = !bToggle;
                        }
                        if (bToggle) {
                            data = (byte) (dat / 256);
                            datalsb = (byte) (dat % 256);

                        } else {
                            data = (byte) (dat1 / 256);
                            datalsb = (byte) (dat1 % 256);
                        }
                        pgmMemBytes[cnt] = data;
                        pgmMemBytes[cnt + 1] = datalsb;
                        cnt = cnt + 2;
                    }
                } else {
                    pgmMemBytes = new byte[memSize];
                    for (k = Saddr; k < Eaddr; k++) {
                        if ((k != 0) && (k % 16 == 0)) {
                            bToggle = !bToggle;
                        }
                        if (bToggle) {
                            data = (byte) dat1;
                        } else {
                            data = (byte) dat;
                        }
                        pgmMemBytes[k - Saddr] = data;
                    }
                }
                break;

            default:
            break;
        }
        
        return true;
    }

    public Pair<java.lang.Long, java.lang.Long> getMemRange() {
        return EDataRange;
    }
    public byte[] getPgmMemBytes(){
        return pgmMemBytes;
    }
    public byte[] getBootMemBytes(){
        return bootMemBytes;
    }
    /**
     * API to initialize the Auxillary memory
     *
     * @param
     * <code>long</code>  - Memory Size of the Aux Memory
     * @return
     * <code>boolean</code> true - when the API successfully initializes Auxillary memory
     * of the debugger session by size, otherwise false
     */
    public boolean setAuxMemBytes(long memSz){
        // A size of -1 means no such memory: the old array is kept and false is returned. The
        // array holds memSz * 2 bytes, and the cast to int happens before the doubling.
        boolean bRet=false;
        if(memSz != -1)
        {
            this.auxMemBytes = new byte[(int)memSz*2];
            bRet = true;
        }
        return bRet;
    }
    /**
     * API to initialize the Program memory
     *
     * @param
     * <code>long</code>  - Memory Size of the Program Memory
     * @return
     * <code>boolean</code> true - when the API successfully initializes programmable memory
     * of the debugger session by size, otherwise false
     */
    public boolean setPgmMemBytes(long memSize) {
        boolean bRet = false;

        // A size of -1 leaves the current array unchanged and returns false.
        if (memSize != -1) {
            this.pgmMemBytes = new byte[(int)memSize];
            bRet = true;
        }

        return bRet;
    }
    /**
     *API to initialize the flash boot memory
     * @param
     * <code>long</code> - Memory Size for Flash Boot Memory
     * @return
     * <code>boolean</code> - Returns true when the API successfully initializes Boot Memory
     * of the debugger session by size, otherwise false
     */
    public boolean setBootFlashBytes(long memSize){
        boolean retVal=false;
        if(memSize != -1)
        {
            this.bootMemBytes = new byte[(int)memSize];
            retVal = true;
        }
        return retVal;
    }
    public boolean setTestMemBytes(long Size)
    {
        boolean retVal=false;
        if(Size != -1)
        {
            this.testMemBytes = new byte[(int)Size];
            retVal = true;
        }
        return retVal;
    }
    /**
     * API to initialize the user ID memory
     *
     * @param
     * <code>long</code>  - Memory Size of the user ID Memory
     * @return
     * <code>boolean</code> true - when the API successfully initializes user ID memory
     * of the debugger session by size, otherwise false
     */
    public boolean setUserIDMemBytes(long memSize)  {
        boolean bRet = false;

        if (memSize != -1) {
            this.userIDMemBytes = new byte[(int)memSize];
            bRet = true;
        }
        
        return bRet;
    }
    public boolean setEEMemBytes(long eeMemSize) {
        boolean bRet = false;

        if(eeMemSize != -1)
        {
            this.eeMemBytes = new byte[(int)eeMemSize];
            bRet = true;
        }
        return bRet;
    }
    public boolean setdeviceIDBytes(long devIDSize){
        boolean bRet = false;

        if(devIDSize != -1)
        {
            this.deviceIDBytes = new byte[(int)devIDSize];
            bRet = true;
        }
        return bRet;
    }
    /**
     * Takes the caller's array itself with no copy, so later changes to buffer show up here and
     * the previous size is dropped.
     */
    public boolean updateMemoryValues(byte[] buffer){
        pgmMemBytes=buffer;
        return true;
    }
    /**
     * API to get the MDB Debugger held by the SharedData.
     * The debugger can then be used to perform various tasks like
     * connect to tool, halt, reset etc.,
     * @return
     * <code>Debugger</code> - Debugger instance of the current session
     */
    public Debugger getDebugger() {
        return this.mdb;
    }

    public void setDebugger(Debugger dbg) {
        this.mdb = dbg;
        // A null debugger leaves tool_connected at its previous value.
        if (mdb != null) {
            tool_connected = mdb.IsConnected();
        }
    }
  /**
     * API to get the current MDB session to get the instance of the
     * Loader
     */
    public Assembly getAssemblySession() {
        return this.mdbSession;
    }
    /**
     * API to get the current session tool properties
     */
    public Properties getToolProp(){
        return mdbSession.GetToolProperties();
    }
  /**
     * API to save the current hex data to disk.
     * @param
     * <code>String</code> - file path to be saved
     * @return
     * <code>boolean</code> true if saved, false otherwise
     */
    public boolean saveHexFile(String filePath) {
        boolean retVal = true;

        try {
            // Only a LoadException maps to false. A missing session or loader fails with an
            // exception instead.
            Loader loader = mdbSession.getLookup().lookup(Loader.class);
            loader.Save(filePath, true);

        } catch (LoadException ex) {
            retVal = false;
        }
        return retVal;
    }
    /**
     * API to load the Hex file
     * @param <code>String</code> - Hex file path name
     * @return <code>boolean</code> - true if the loader can parse the Hex file successfully
     * false otherwise.
     */
    public boolean loadHexFile(String filePath) {
        boolean retVal = true;

        // The loader is kept in a field. The load's return value is only printed.
        loader = mdbSession.getLookup().lookup(Loader.class);

        try {
            int y = loader.Load(filePath);
            System.out.print("Debug bit status "+y);
        } catch (LoadException ex) {
            retVal = false;
        }

        return retVal;
    }
  /*
     * API to configure MDB Session, as we need the mdb session to perform various
     * operations and hold it.
     */
    public void setAssembly(Assembly Session) {
        this.mdbSession = Session;
    }
    
     /*
     * API to get the current selected device
     */
    public String getDevName() {
        // Returns an empty string when no session is set, while getDeviceName returns null.
        if (mdbSession !=null)
        	return mdbSession.GetDeviceName();
	else
		return "";
    }
    /**
     * API to get the current selected device
     * @return xPIC of the session, or null when there is no session
     */
    public xPIC getDeviceName() {
        if(mdbSession != null){
            return mdbSession.GetDevice();
        }else
            return null;
    }
    public byte [] geteeMemBytes(){
        return eeMemBytes;
    }
    /**
     * Returns both bytes as unsigned two-digit hex, most significant first. For example, 0x12 and
     * 0xAB give "12AB".
     */
    public String getMSBLSB(byte msb, byte lsb) {
        String s = null;

        s = String.format("%02X", msb);
        s = s.concat(String.format("%02X", lsb));

        return s;
    }
    public int getMSBLSB_int(byte msb, byte lsb) {
        int result = 0;
        int tempMSB = 0;
        int tempLSB = 0;
        String s = null;

        // For a negative byte, %x yields its unsigned two-digit form, so the result is unsigned
        // msb * 256 + lsb. For example, 0x12 and 0xAB give 4779.
        s = String.format("%x", msb);
        tempMSB = Integer.valueOf(s, 16);
        tempMSB *= 256;        
        s = String.format("%x", lsb);
        tempLSB = Integer.valueOf(s, 16);
        result = tempMSB + tempLSB;

        return result;
    }
    /**
     * Returns the unsigned value 0..255, so (byte) -1 gives 255.
     */
    public int getByteasInt(byte bite) {
        int result = 0;
        String s = null;

        s = String.format("%x", bite);
        result = Integer.valueOf(s, 16);

        return result;
    }
    /**
     * Assembles four unsigned bytes, most significant first, into a long, so no sign is lost. For
     * example, 0x12, 0x34, 0x56 and 0x78 give 305419896 (0x12345678).
     */
    public long getMSBLSB32(byte msb1, byte msb2,byte lsb1, byte lsb2) {
        long result = 0;
        long tempMSB1 = 0;
        long tempLSB1 = 0;
        long tempMSB2 = 0;
        long tempLSB2 = 0;
        String s = null;

        s = String.format("%x", msb1);
        tempMSB1 = Integer.valueOf(s, 16);
        tempMSB1 *= 16777216;

        s = String.format("%x", msb2);
        tempMSB2 = Integer.valueOf(s, 16);
        tempMSB2 *= 65536;

        s = String.format("%x", lsb1);
        tempLSB1 = Integer.valueOf(s, 16);
        tempLSB1*=256;

        s = String.format("%x", lsb2);
        tempLSB2 = Integer.valueOf(s, 16);
        result = tempMSB1 + tempMSB2 + tempLSB1 + tempLSB2;

        return result;
    }
    /**
     * When orgBit is set, the end of the stored range is halved before comparing. The result is
     * true only when StartAddr <= EndAddr, both are at or above the range start, and EndAddr is
     * strictly below the (possibly halved) end. For a range 0..0xFF with orgBit, EndAddr 0x7E
     * passes and 0x7F fails. setMemRange must have been called first.
     */
    public boolean validateMemRange(int StartAddr, int EndAddr) {
        boolean retVal = false;
        boolean fOrgbit;
        int tmpSA = 0;
        int tmpEA = 0;

        Pair<java.lang.Long, java.lang.Long> range = this.getMemRange();

        tmpSA = range.first.intValue();
        tmpEA = range.second.intValue();

        fOrgbit = this.getOrgBit();

        if (fOrgbit) {
            tmpEA = tmpEA / 2;
        }

        if ((StartAddr >= tmpSA && StartAddr <= tmpEA) && (EndAddr >= tmpSA && EndAddr <= tmpEA)) {
            if (EndAddr >= StartAddr) {
                if (StartAddr >= tmpSA && EndAddr < tmpEA) {
                    retVal = true;
                } else {
                    retVal = false;
                }
            }
        }
        return retVal;
    }
    /**
     * API to get the SharedData object. We have used singleton pattern
     * to maintain the shared data across the project.
     * @param None
     * @return SharedData object
     */
    public static SharedData getSingletonObject(){
        // Creates the instance lazily on the first call. The null check is not synchronized.
        if (ref == null) {
            ref = new SharedData();
        }
        return ref;
    }
    /**
    *  Overriding the clone method, to ensure that the singleton pattern will remain
    *  preserved. When ever a SharedData is cloned it should always throw a
    *  CloneNotSupportedException.
    */
    @Override
    public Object clone() throws CloneNotSupportedException{
        // Always throws, so no second instance can come from cloning.
        throw new CloneNotSupportedException();
    }
    public void setFamilyIndex(int selectedIndex){
        this.familyIndex=selectedIndex;
    }
    public void setDeviceIndex(int selectedIndex){
        this.deviceIndex=selectedIndex;
    }
    public int getDeviceIndex()
    {
        return deviceIndex;
    }

    public int getFamilyIndex()
    {
        return familyIndex;
    }
    public void setassemblyFactory(AssemblyFactory af){
        this.assF = af;
    }
    public boolean setEEMemBytes(byte[] buffer) {
        boolean bRet = false;
        
        System.arraycopy(buffer, 0, this.eeMemBytes, 0, buffer.length);
        bRet = true;
        
        return bRet;
    }
    public boolean setFlashBytes(int siz){
        boolean retVal=false;
        if(siz != -1){
            flashData  = new byte[siz];
            retVal = true;
        }
        return retVal;
    }
    public boolean setFlashBytes(byte[] buffer){
        boolean retVal=false;
        System.arraycopy(buffer, 0, this.flashData, 0, buffer.length);
        retVal = true;
        return retVal;
    }
    public void applyProps(){
        // Does nothing when no session is set.
        if (mdbSession != null){
         assF.SetToolProperties(mdbSession,properties);
        }
    }
    /**
     * Also pushes the properties to the library, so setLibrary must come first. applyProps later
     * hands the same object to the session.
     */
    public void setprops(Properties props){
        properties=props;
        ipelib.setUserProperties(props);
    }

    public static final String getDateandTime() {
        java.text.DateFormat df = new java.text.SimpleDateFormat("MMM-dd-yyyy");
        return df.format(new Date());
    }

    public String getTime(){
	 // Uses 12-hour time with an AM/PM marker, separated by dashes instead of colons.
	 java.text.DateFormat df = new java.text.SimpleDateFormat("hh-mm-ss-aa");
	 return df.format(new Date());
    }
    public static final String getDateTime() {
        // Uses 24-hour time with a numeric zone offset.
        java.text.DateFormat df = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        return df.format(new Date());
    }
    void setsqtpFile(RandomAccessFile rSQTP) {
        this.sqtpFile=rSQTP;
    
    }
    /**
     * Scans from the start of the file one byte at a time and rewrites only the first ':' found. A
     * file with no ':' ends in an EOFException from readByte. setsqtpFile must have been called
     * first.
     */
    public void killSQTP() throws IOException {

        
          sqtpFile.seek(0);
          boolean searching=true;
           while (searching){
              byte oneByte[]= new byte[1];
              oneByte[0] = sqtpFile.readByte();
              String character = new String(oneByte);
              if (character.equalsIgnoreCase(":")){
                  // overwrite the first ':' record marker with ';'
                  sqtpFile.seek(sqtpFile.getFilePointer()-1);
                  sqtpFile.write(";".getBytes());
                  searching = false;

              }
          }
    }

    public Properties getGlobalProps() {
        return globalProps;
    }
    /**
     * Stores the properties both here and as the session properties through setprops.
     */
    public void setGlobalProps(Properties p) {
        globalProps = p;
        setprops(p);
    }
    public void sound(int hz, int msecs, double vol) {

        try{
            // This exception is not caught below, so it reaches the caller. Only
            // LineUnavailableException is handled here.
            if (vol > 1.0 || vol < 0.0)
                throw new IllegalArgumentException("Volume out of range 0.0- 1.0");

            // 8000 samples per second makes 8 samples per millisecond. A 1000 Hz tone lasting 100
            // ms gives 800 samples, 8 per cycle.
            byte[] buf = new byte[msecs * 8];
            for (int i = 0; i < buf.length; i++) {
                double angle = i / (8000.0 / hz) * 2.0 * Math.PI;
                buf[i] = (byte) (Math.sin(angle) * 127.0 * vol);
            }

            // shape the front and back ends of the wave form
            for (int i = 0; i < 20 && i < buf.length / 2; i++) {
                buf[i] = (byte) (buf[i] * i / 20);
                buf[buf.length - 1 - i] = (byte) (buf[buf.length - 1 - i] * i / 20);
            }

            AudioFormat af = new AudioFormat(8000f, 8, 1, true, false);

            SourceDataLine sdl = AudioSystem.getSourceDataLine(af);
            sdl.open(af);
            sdl.start();
            sdl.write(buf, 0, buf.length);
            // drain blocks until the tone has played, so the call takes about msecs milliseconds.
            sdl.drain();
            sdl.close();
        } catch(LineUnavailableException ex){
           Exceptions.printStackTrace(ex);
        }
    }
    /**
     * Baseline devices use %X with no padding, so bytes 1, 2, 3, 4 give "1234". Other families
     * give "01020304". An assembly session with a device is required.
     */
    public String getUserID(byte msb1, byte msb2,byte lsb1, byte lsb2) {

        String s = null;
        String specifier = "";
        if (this.getAssemblySession().GetDevice().getFamily() == FamilyDefinitions.Family.Baseline){
           specifier = "%X";

         }else{
           specifier = "%02X";
         }
        s = String.format(specifier, msb1);
        s = s.concat(String.format(specifier, msb2));
        s = s.concat(String.format(specifier, lsb1));
        s = s.concat(String.format(specifier, lsb2));

        return s;
    }
    public String getUserID(byte byt) {
        String s = null;
        String specifier="";

        if (this.getAssemblySession().GetDevice().getFamily() == FamilyDefinitions.Family.Baseline){
           specifier = "%X";
         }else{
           specifier = "%02X";
         }
        s = String.format(specifier, byt);

        return s;
    }
    public void setSDCard(SDCardInterface sdcard){
        sdc =sdcard;
    }
    public SDCardInterface getSDCard(){
        return sdc;
    }
    public void setEnvInfo(String[] envInfo){
        EnvInfo=envInfo;
    }
    public String[] getEnvInfo(){
        return EnvInfo;
    }
    public long getCurrentChecksum(){
        return cksum;
    }
    public long getChecksum(){
        Checksum ckSum = mdbSession.lookup(Checksum.class);

        // Caches the value, so getCurrentChecksum returns 0 until this has run once.
        cksum = ckSum.getChecksum(false);

        return cksum;
    }
    
    public void setEditors(java.util.List<TableCellEditor> e)
    {
        editors=e;
        
    }
    /**
     * API to get the Editors list which includes the editors like
     * checkBox Editor, HexEditor, SpinnerEditor, ComboBox Editors
     * @param None
     * @return <code>java.util.List<TableCellEditor></code>
     * @see <code>TableCellEditor</code>
     */
    public java.util.List<TableCellEditor> getEditors() {
        return editors;
    }
    
    /**
     * Parses the number between the last "to" and the last "MB" as megabytes. For example, "0 MB
     * to 4 MB" gives 4194304. Text without those markers or a number throws an exception.
     */
    public long getEndAddrsFromCmb(String cmbText) {
        long endAddrs = 0;

        cmbText = cmbText.substring(cmbText.lastIndexOf("to") + 2, cmbText.lastIndexOf("MB"));
        cmbText = cmbText.trim();
        endAddrs = Long.parseLong(cmbText);

        endAddrs *= (1024 * 1024);

        return endAddrs;
    }
    /**
     * Parses the number before the first "MB" as megabytes. For example, "2 MB to 4 MB" gives
     * 2097152.
     */
    public long getStartAddrsFromCmb(String cmbText) {
        long startAddrs = 0;

        cmbText = cmbText.substring(0, cmbText.indexOf("MB"));
        cmbText = cmbText.trim();
        startAddrs = Long.parseLong(cmbText);
        startAddrs *= (1024 * 1024);

        return startAddrs;
    }
}
