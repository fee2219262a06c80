/*
 * Reads and writes whole files by directory and file name with java.io streams. Failures are
 * logged and reported as false or null instead of being thrown. The two public writers both call
 * checkDirectory first, to create the directory, and then saveToPath; they differ only in
 * appending versus truncating.
 */
package com.dorsabex.filesystem;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class FileManager 
{
	
	private static FileOutputStream openFileOutput(String filepath, boolean append) throws FileNotFoundException
	{
		FileOutputStream fs = new FileOutputStream(filepath, append);
		return fs;
	}	

	private static FileInputStream openFileInput(String filepath) throws FileNotFoundException
	{
		FileInputStream fs = new FileInputStream(filepath);
		return fs;
	} 	
		
	/**
	 * Returns false on any exception, such as a path that cannot be opened or a null data array.
	 * The inner finally closes the stream even when write fails.
	 */
	private static boolean saveToPath(String filepath, byte[] data, boolean append)
	{
        boolean opSuccess = true;
        try
        {
        	FileOutputStream fos = openFileOutput(filepath, append);  
            try
            {
                fos.write(data);
            }
            finally
            {
                fos.close();   
            }
        }
        catch (Exception e)
        {
              Log.d("com.dorsabex.filesystem.FileManager", "saveToPathWithAppend::" + e.getMessage());
              opSuccess = false;
        }   	
		return opSuccess;
	}
	
    /**
     * Appends to an existing file instead of replacing it. Returns false without writing when the
     * directory cannot be created.
     */
    public static boolean saveFile(String fileDir, String filename, byte[] data)
    {
    	boolean opSuccess = false;
		if (checkDirectory(fileDir))
		{
			File f = new File(fileDir, filename);
			opSuccess = saveToPath(f.getAbsolutePath(), data, true);
		}	
    	return opSuccess;
    }
    
    /**
     * Same as saveFile, but the file is truncated first, so afterwards it holds exactly data.
     */
    public static boolean overwriteFile(String fileDir, String filename, byte[] data)
    {
    	boolean opSuccess = false;
		if (checkDirectory(fileDir))
		{
			File f = new File(fileDir, filename);
			opSuccess = saveToPath(f.getAbsolutePath(), data, false);
		}	
    	return opSuccess;
    }
    
    /**
     * mkdirs also creates any missing parent directories. The result is true when the path already
     * exists or when mkdirs succeeds.
     */
    private static boolean checkDirectory(String path)
    {
    	boolean dirExists = true;
    	File dir = new File(path);
        if(!dir.exists())
        	dirExists = dir.mkdirs();
   
        return dirExists;
    }
        
    /**
     * Returns the whole file content, or null when the file does not exist or reading fails.
     */
    public static byte[] readFile(String fileDir, String filename)
    {
        byte[] data = null;
		try
		{
			File f = new File(fileDir, filename);
			if (f.exists())
			{   
			    BufferedInputStream bufferedInput = null;
				try
				{
				    FileInputStream fs = openFileInput(f.getAbsolutePath());
				    // Sized to the file length up front, so the buffer normally never has to grow.
				    ByteArrayOutputStream baos = new ByteArrayOutputStream((int)f.length()); 
					bufferedInput = new BufferedInputStream(fs);
					int current;
					// Reads one byte per call; the BufferedInputStream keeps each call from going
					// to the file.
					while((current = bufferedInput.read()) != -1)
					{
						baos.write(current);
					}
					
					data = baos.toByteArray();										
				}
				catch (Exception e)
				{
					Log.d("com.korvus.filesystem.FileManager", "readFile::Reading Stream::" + e.getMessage());
					data = null;
				}
				finally
				{
					// If close throws, the outer handler only logs it, so bytes already read are
					// still returned.
					if (bufferedInput != null)
					   bufferedInput.close();
				}
			}
		}
		catch (Exception e)
		{
			Log.d("com.korvus.filesystem.FileManager", "readFile::" + e.getMessage());		
		}
        return data;
    }
    
    /**
     * Returns an open stream that the caller must close, or null when the file is missing or
     * cannot be opened.
     */
    public static BufferedInputStream readFileStream(String fileDir, String filename)
    {
    	BufferedInputStream bis = null;
		File f = new File(fileDir, filename);
		if (f.exists())
		{   
	        try
	        {    
	        	 FileInputStream fs = openFileInput(f.getAbsolutePath());
	             bis = new BufferedInputStream(fs);         
	        }
	        catch (Exception e)
	        {
	                 Log.d("com.korvus.filesystem.FileManager", "readFile::Reading Stream::" + e.getMessage());
	                 bis = null;
	        }
		}	
    	return bis;
    	
    }

}
