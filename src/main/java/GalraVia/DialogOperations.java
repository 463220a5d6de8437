package GalraVia;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Helpers that list directories, jar entries and tree paths for the browse dialogs.
 */
public class DialogOperations {

    /**
     * Enumeration that can be used to indicate what kinds of file objects
     * should be included when retrieving child files for a directory.
     */
    public enum FileTypes {
        DirOnly,
        FileOnly,
        DirAndFile
    }

    /**
     * This will return all of the root level directories, including mounted
     * drives.
     * @return array of File objects that are all root directories of the OS
     */
    public File[] GetRootDirs(){

        return File.listRoots();

    }

    /**
     * This function will produce an array of File objects contained by the Path
     * directory that it was given. It can filter out files and directories as
     * well based on Type.  The files that it returns can either have the same
     * file prefix and/or suffix as the Passed prefix and suffix and/or match
     * the string in JarName.
     *
     * @param Path The path to the directory to be searched.
     * @param Type The different filters for file or directory.
     * @param Prefix If the file is to have a specific prefix.
     * @param Suffix If the file is to have a specific suffix.
     * @param JarName The full name of a specific jar file in the directory.
     *
     * @return The list of File objects matching the described params.  null is
     * returned if there were no objects that matched the requirements.
     */
    public File[] GetContainedFiles(String Path, FileTypes Type, String Prefix, String Suffix, String JarName){


        File Dir = new File(Path);
        File[] OrigFiles = null;
        File[] RetFiles = null;
        ArrayList<File> TempFiles = new ArrayList<File>();
        int i = 0;
        boolean Add = false;
        boolean isDir = false;

        if(Dir != null){

            OrigFiles = Dir.listFiles();

            if(OrigFiles != null){

                for(File F : OrigFiles){

                    isDir = F.isDirectory();
                    Add = false;

                    // A null Type matches neither type test, so only an entry named exactly
                    // JarName can be added.
                    if(((Type == FileTypes.DirAndFile) || (Type == FileTypes.DirOnly)) && isDir){

                        Add = true;

                    }

                    if(((Type == FileTypes.FileOnly) || (Type == FileTypes.DirAndFile)) && !isDir){

                        Add = true;

                    }

                    // An exact JarName match is added whatever its type; every other name ending
                    // in ".jar" or ".JAR" is dropped, even a directory.
                    if((JarName != null) && (F.getName().equals(JarName))){

                        Add = true;

                    }
                    else if(((F.getName().endsWith(".jar")) || (F.getName().endsWith(".JAR")))){

                        Add = false;

                    }

                    if(Add){

                        // Prefix and Suffix are tested against the bare name; null or empty means
                        // no filter.
                        if((Prefix != null) && !Prefix.isEmpty()){

                            if(!F.getName().startsWith(Prefix)){

                                Add = false;

                            }

                        }

                        if((Suffix != null) && !Suffix.isEmpty()){

                            if(!F.getName().endsWith(Suffix)){

                                Add = false;

                            }

                        }

                        if(Add){

                            // i always equals the list size, so entries keep the order listFiles
                            // gave.
                            TempFiles.add(i,F);
                            i++;

                        }

                    }

                }

                //reconverting the arraylist to the common file array
                if(TempFiles.size() > 0){

                    RetFiles = new File[TempFiles.size()];
                    TempFiles.toArray(RetFiles);

                }

            }

        }

        // Null, never an empty array, when the directory can't be listed or nothing matched.
        return RetFiles;

    }

    /**
     * A function used to get the first level directories in a jar archive specified
     * by the Path param.  If the user wants to only retrieve a specific directory,
     * then that directory should be specified by DirName.  The Dirs are returned
     * in a String array.
     * @param Path The path to the jar file, optionally followed by a path inside it
     * @param DirName If looking for specific directory in a jar file
     * @return An array of Strings with the directories in a jar file, or null if none
     */
    protected String[] GetJarFileDirectories(String Path, String DirName){

        ArrayList<String> Dirs = new ArrayList<String>();

        try{

            // ".JAR" is searched only when no lower-case ".jar" occurs anywhere in Path.
            int JarIndex = Path.indexOf(".jar");

            if(JarIndex == -1){

                JarIndex = Path.indexOf(".JAR");

            }

            // Only the first segment of each entry name is collected; entries with no "/"
            // (root-level files) add nothing.
            if(Path.endsWith(".jar") || Path.endsWith(".JAR")){

                JarFile JFile = new JarFile(Path);
                JFile.close();
                String[] AllNames = GetJarFileFiles(Path, null, null, null);

                // GetJarFileFiles returns null for an empty or unreadable jar; iterating it
                // throws, and the catch below turns that into a null result.
                for(String S: AllNames){

                    if(S.contains("/")){

                        String Dir = S.substring(0, S.indexOf("/"));

                        if(!Dirs.contains(Dir)){

                            if((DirName == null) || (DirName.equals(Dir))){

                                Dirs.add(Dir);

                            }

                        }

                    }

                }

            }
            else if(JarIndex != -1){

                // With ".jar" at index 6 in "C:\x\a.jar\sub", JarIndex becomes 12: the jar path is
                // the first 11 characters, "sub" is the path inside, and Path must be longer than
                // 12 characters to be split.
                JarIndex += 6; //length of ".jar" is 4 + 2 for addition of \ and / chars.

                if(Path.length() > JarIndex){

                    JarFile JFile = new JarFile(Path.substring(0, JarIndex-1));
                    String PathInJar = Path.substring(JarIndex-1, Path.length());
                    String[] AllNames = GetJarFileFiles(JFile.getName(), null, null, null);
                    JFile.close();

                    for(String S : AllNames){

                        if(S.startsWith(PathInJar + "/")){

                            // At least two characters must follow "PathInJar/".
                            if(S.length() > (PathInJar.length() + 2)){

                                String Dir = S.substring(PathInJar.length()+1,S.length());
                                // Plain files directly under PathInJar have no further "/" and are
                                // skipped; only their directory names are collected.
                                if(Dir.contains("/")){

                                    Dir = Dir.substring(0, Dir.indexOf("/"));

                                    if(!Dirs.contains(Dir) && ((DirName == null) || (DirName.equals(Dir)))){

                                        Dirs.add(Dir);

                                    }

                                }

                            }

                        }

                    }

                }

            }

        }
        catch(Exception Ex){

            // Partial results are dropped, so any failure gives null.
            Dirs.clear();

        }

        if(Dirs.size() > 0){

            return Dirs.toArray(new String[Dirs.size()]);

        }

        return null;

    }

    /**
     * This function returns the full path off of the root node for a selected
     * node on a tree.  It takes the user objects on the path from the root to
     * the node and builds the full path out of their string values, skipping
     * the root itself.
     * @param Node The selected node
     * @return The full path (sub-path from root node)
     */
    public String GetTreeNodeFullPath(DefaultMutableTreeNode Node){

        String FullPath = "";

        if(Node != null){

            Object[] Paths = Node.getUserObjectPath();

            if(Paths != null){

                FullPath = "";

                // Starts at 1 to skip the root. "/" goes only before element 3 onward, so elements
                // 1 and 2 join directly: root, "C:\", "dir", "sub" gives "C:\dir/sub".
                for(int x = 1; x < Paths.length; x++){

                    // The cast throws ClassCastException if a user object is not a String; null
                    // elements are skipped.
                    if(Paths[x] != null){

                        if(x > 2){

                            FullPath += "/";

                        }

                        FullPath += (String)Paths[x];

                    }

                }

            }

        }

        // Empty string for a null node or a node that is the root.
        return FullPath;

    }

    /**
     * Retrieve the jar file's filenames in an array.  If the directory is not
     * a jar file, then there will be no entries, and the function can easily
     * be used as a checker for a valid jar.  If there are no matching entries,
     * null is returned.  The names can also be filtered based on the
     * prefix, suffix, and subdirectory location parameters that are added.
     *
     * The SubDir parameter is to point the selection to a specific sub-directory
     * in the jar file.
     * 
     * @param Directory The path to the jar file
     * @param SubDir sub-directory to filter the list of files by
     * @param Prefix The prefix of files to filter names for.
     * @param Suffix The suffix of the files to filter the names for.
     * @return Filtered list of file names that are in the directory.
     */
    public String[] GetJarFileFiles(String Directory, String SubDir, String Prefix, String Suffix){

        String[] Names = null;
        ArrayList<String> FileNames = new ArrayList<String>();
        File file = new File(Directory);
        boolean Add = true;

        if(file != null){

            try{

                JarFile jarFile = new JarFile(file);

                if(jarFile != null){

                    Enumeration Enum = jarFile.entries();

                    while(Enum.hasMoreElements()){

                        Add = true;
                        JarEntry Entry = (JarEntry)Enum.nextElement();
                        String Name = Entry.getName();

                        // The name is cut after its first "/", not after SubDir, and kept only if
                        // no "/" remains: with SubDir "fw", "fw/a.jam" becomes "a.jam" and
                        // "fw/x/a.jam" is dropped. Without SubDir the full entry names are
                        // returned.
                        if(SubDir != null){

                            if(Name.startsWith(SubDir)){

                                Add = false;
                                Name = Name.substring(Name.indexOf("/") + 1);

                                if((Name != null) && (!Name.contains("/"))){

                                    Add = true;

                                }

                            }
                            else{

                                Add = false;

                            }

                        }

                        if(Add){

                            // Prefix and Suffix apply to the cut name when SubDir is given.
                            if((Prefix != null) && !Prefix.isEmpty()){

                                if(!Name.startsWith(Prefix)){

                                    Add = false;

                                }

                            }

                        }

                        if(Add){

                            if((Suffix != null) && !Suffix.isEmpty()){

                                if(!Name.endsWith(Suffix)){

                                    Add = false;

                                }

                            }

                        }

                        if(Add){

                            FileNames.add(Name);

                        }

                    }

                    jarFile.close();

                    

                }

            }
            catch(IOException ex){



            }

        }
        
        // Null when the file can't be opened as a jar or nothing matched, which lets callers use
        // this as a jar check.
        if(FileNames.size() > 0){

            Names = FileNames.toArray(new String[FileNames.size()]);

        }

        return Names;

    }

    /**
     * The function will hand-chop the file key up to return the different nodes
     * names as text strings.  This will be used to find each of the nodes in the
     * treepath for a dropdown parent directory selection.
     * @param Directory The full path to the file
     * @return Array of the different nodes and the file as strings
     */
    public String[] GetNodeNamesFromPath(String Directory){

        ArrayList<String> NodeNames = new ArrayList<String>();
        int BeginIndex = 0;

        if(Directory != null){

            for(int i=0; i<Directory.length(); i++){

                char C = Directory.charAt(i);

                // Each piece keeps its trailing separator and the last character closes the final
                // piece: "C:\dir\f.jam" gives "C:\", "dir\", "f.jam". Null or empty input gives an
                // empty array.
                if((C == '\\') || (C == '/') || (i == Directory.length() - 1)){

                    String Name = Directory.substring(BeginIndex, i+1);
                    NodeNames.add(Name);
                    BeginIndex = i+1;

                }

            }

        }

        return NodeNames.toArray(new String[NodeNames.size()]);

    }

}
