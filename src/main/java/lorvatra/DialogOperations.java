/*
 * Lists browsable entries for a file dialog and turns tree nodes and path strings into each
 * other's forms. GetContainedFiles reads the local file system, or the PM3 card through the shared
 * session when the path names that card. GetTreeNodeFullPath joins a tree node's user objects into
 * a path string, and GetNodeNamesFromPath splits a path back into per-level names. The list field
 * is refilled on every card lookup, so one instance shouldn't serve concurrent card queries.
 */
package lorvatra;

import com.microchip.mplab.mdbcore.debugger.SDCardInterface;

import java.io.File;
import java.util.ArrayList;

import javax.swing.tree.DefaultMutableTreeNode;

import lorvatra.common.SharedData;

public class DialogOperations 
 {
    public enum FileTypes
        {
           DirOnly,
           FileOnly,
           DirAndFile
        }
    
    private ArrayList list;
    
    
    public File[] GetRootDirs()
     {
         return File.listRoots();
     }
    
    /**
     * Returns null, never an empty array, when the listing fails or nothing passes the filter. The
     * extension check covers only all-lower and all-upper case, so "x.Pm3" is skipped.
     */
    public File[] GetContainedFiles(String Path,FileTypes Type)
     {
        //if It is PC Files
        File[] RetFiles=null;
        if(!Path.contains("MPLAB PM3 Card"))
        {
            File Dir=new File(Path);
            File[] OrigFiles=null;
            ArrayList<File> TempFiles=new ArrayList<File>();
            int i=0;
            boolean Add=false;
            boolean isDir=false;
            if(Dir!=null)
            {
                OrigFiles=Dir.listFiles();
                if(OrigFiles!=null)
                {
                    for(File F:OrigFiles)
                    {
                        isDir=F.isDirectory();
                        Add=false;
                        if(Type==FileTypes.DirAndFile || Type==FileTypes.DirOnly)
                        {
                            if(isDir)
                                Add=true;
                        }

                        // In DirAndFile mode any matching-extension entry is added here, and a
                        // directory was already added above.
                        if(Type==FileTypes.DirAndFile || (Type==FileTypes.FileOnly && !isDir))
                        {
                           if(F.getName().endsWith(".pm3") || F.getName().endsWith(".pm3".toUpperCase()) ||F.getName().endsWith(".pen") || F.getName().endsWith(".pen".toUpperCase()))
                           {
                              Add=true;
                           }
                        }

                        if(Add)
                        {
                            TempFiles.add(i, F);
                            i++;
                        }
                    }
                    if(TempFiles.size()>0)
                    {
                        RetFiles=new File[TempFiles.size()];
                        TempFiles.toArray(RetFiles);
                    }
                }
            }
        }
        else
        {
            // if It is PM3 Files

            // Get the entries at this path on the PM3 card
            
            SharedData sharedData=SharedData.getSingletonObject();
                        
            list=sharedData.getLibrary().getAssemblySession().lookup(SDCardInterface.class).getAllPM3SDCardentries(Path);
            
            // "." is stripped only when the list has more than one entry, and ".." only in that
            // case. So a lone "." survives and is returned as a File.
            if(list != null && list.size() > 1 && list.contains("."))
            {
                list.remove(".");
                if(list.contains(".."))
                        list.remove("..");                
            }

            if(list != null && list.size() > 0)
            {
            
            RetFiles=new File[list.size()];            
                        
            for(int h = 0; h<list.size(); h++)
            {
                // Card entries become File objects built from the bare entry name, so they don't
                // refer to real paths on the local disk.
                RetFiles[h] = new File((String)list.get(h));                
            }

            }            
        }
        return RetFiles;
     }

    /**
     * Index 0 of the user-object path is dropped, and no separator goes between indexes 1 and 2.
     * For [root, "C:\\", "dir", "f"] the result is "C:\\dir/f". Every non-null user object must be
     * a String or the cast fails.
     */
    public String GetTreeNodeFullPath(DefaultMutableTreeNode Node)
     {
    
        String FullPath="";
        if(Node!=null)
         {
            Object[] Paths=Node.getUserObjectPath();
            if(Paths!=null)
             {
                FullPath="";
                // Start at 1 to skip the first entry of the path
                for(int x=1;x<Paths.length;x++)
                 {
                    if(Paths[x]!=null)
                     {
                        if(x>2)
                         {
                            FullPath+="/";
                         }
                        FullPath+=(String)Paths[x];                        
                     }
                 }
             }
         }
        return FullPath;
     }

    /**
     * Each name keeps its trailing separator, so "C:\\a/b" gives "C:\\", "a/", "b". A null or
     * empty string gives an empty array, and "a//b" yields a lone "/" entry.
     */
    public String[] GetNodeNamesFromPath(String Directory)
     {
        ArrayList<String> NodeNames=new ArrayList<String>();
        int BeginIndex=0;
        if(Directory!=null)
         {
            for(int i=0;i<Directory.length();i++)
             {
                char C=Directory.charAt(i);
                if((C=='\\') || (C=='/') || (i==Directory.length()-1))
                 {
                    String Name=Directory.substring(BeginIndex,i+1);
                    NodeNames.add(Name);
                    BeginIndex=i+1;
                 }
             }
         }
        return NodeNames.toArray(new String[NodeNames.size()]);
     }
 }
