/*
 * Downloads a remote file into a local file on a background thread, resuming from the local file's
 * current length, and reports progress to a Handler. start picks the resume offset, sends one
 * stats request when starting from zero, and launches the worker through downloadAsyn. pause and
 * stop only set the shared volatile state, which the worker checks after each chunk it writes.
 * Handler messages use what 0 for total size, 1 for bytes received and speed, 2 for completion and
 * 99 for failure.
 */
package com.zalvavel.cocos2dx;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Downloader {
    /**
     * RUN lets the worker keep reading; any other value ends its loop after the current chunk.
     */
    enum DownloadState{
    	RUN, STOP
    };
    
    /**
     * Buffer size for each read from the stream; one read may return fewer bytes.
     */
    private final int SIZE_EACH_LOAD = 100 * 1024;
     
    /**
     * Bytes that must build up in mCurRecSize before a progress message is sent.
     */
    private final int SIZE_EACH_NOTIFY = 100 * 1024;
    
    int mWhat;

    Handler mHandler;    
    /**
     * Written by start, pause and stop on the caller's thread and read by the worker thread. It
     * starts as null, so the first start call passes the RUN check.
     */
    volatile DownloadState mState; 
    /**
     * Absolute count of bytes in the local file, starting at the resume offset and only updated
     * when a progress message is due.
     */
    long mRecSize;    
    /**
     * Bytes written since the last progress message; it is reset to zero after each message.
     */
    long mCurRecSize;
    
    // 目标文件存储的文件路径 
    String mLocalFilePath;
    String mRemoteFileUrl;
    
    /**
     * Timing fields used only to compute the speed sent in progress messages.
     */
    private long startTime;
    private long curTime;
    private int usedTime=0;
    private int downloadSpeed=0;
    
    public Downloader(Handler handler, String remoteFileUrl, String localFilePath){ 
    	mCurRecSize=0;
          
        mHandler = handler;
        mRemoteFileUrl = remoteFileUrl;
        mLocalFilePath = localFilePath;
        
    }      
    
    /**
     * seekPos is both the file offset where writing starts and the start of the requested byte
     * range.
     */
    private void downloadAsyn(final long seekPos){
    	mRecSize = seekPos;
    	mCurRecSize = 0;
    	
    	Log.d("11111111", "88888888  downloadAsyn start download");
    	new Thread(new Runnable() {    		
            @Override
            public void run() {
             RandomAccessFile file=null;
             InputStream input=null;
             HttpURLConnection conn=null;
             try{
            	 long fileSize = getRemoteFileSize();

            	 // When the length request fails or the length is unknown, a fixed fallback size
            	 // is used instead.
            	 if(fileSize==-1)
            		fileSize = 193317409;
            	 
                 URL url = new URL(mRemoteFileUrl); 
                 
                 conn=(HttpURLConnection)url.openConnection();
                 conn.setConnectTimeout(20000);
                 conn.setRequestMethod("GET");

                 System.out.println("fileSize="+fileSize);
                 Message message=Message.obtain();
                 message.what=0;
                 // The size is cast to int for the message, so lengths above Integer.MAX_VALUE do
                 // not survive the cast.
                 message.arg1=(int)fileSize;
                 mHandler.sendMessage(message);
                 startTime=System.currentTimeMillis();

                 if(seekPos!=0) {
                    conn.setRequestProperty("Range", "bytes=" +seekPos + "-" + fileSize);
                 }
                
                 // "rwd" mode writes file content through to storage on each write.
                 file=new RandomAccessFile(mLocalFilePath, "rwd");
                 file.seek(seekPos);        
                     
                 input=conn.getInputStream();                 
                 byte buffer[]=new byte[SIZE_EACH_LOAD];
                 int temp=0;
                 
                 while((temp=input.read(buffer))!=-1){
                     file.write(buffer, 0, temp);

                     mCurRecSize += temp;                     
                    
                     // With a 102400-byte threshold, a full 102400-byte read triggers a message
                     // right away, while smaller reads add up until they reach it.
                     if(mCurRecSize>=SIZE_EACH_NOTIFY) {

                         mRecSize += mCurRecSize;                         
                         
                         curTime=System.currentTimeMillis();
                         usedTime=(int) ((curTime-startTime)/1000);
                 		 // Forced to at least one second so the division cannot be by zero.
                 		 if(usedTime==0)
               				usedTime=1;
               				// Example: resuming at 0, 1048576 bytes after 4 s gives 1048576 / 4 =
               				// 262144 bytes/s, then / 1024 = 256 KB/s.
               				downloadSpeed= ((int)((mRecSize-seekPos)/usedTime))/1024;

                          message=Message.obtain();
                          message.what=1; 

                          message.arg1=(int)mRecSize;
                          message.arg2=downloadSpeed;

                          mHandler.sendMessage(message);                      
                           
                          mCurRecSize = 0;                     
                      }
                     // paused or stopped: leave without marking the download as finished
                     if(mState!=DownloadState.RUN) {

                         // Returning here still runs the finally block, but skips the state reset
                         // and updateDatabase call after it.
                         return;
                     }
                     
                 }                   	
    	             
                 // Reached only when the stream hits end of data; both args carry the full size.
                 message=Message.obtain();
                 message.what=2;                 
                 message.arg1=(int)fileSize;
                 message.arg2=(int)fileSize; 
                 mHandler.sendMessage(message);
            
    	 } catch (Exception e) {
    		 e.printStackTrace(); 
    		 Message message=Message.obtain();
             message.what=99; 
             message.arg1=0;                 
             message.arg2=0; 
             mHandler.sendMessage(message);
             
             mState = DownloadState.STOP;                     
             
             updateDatabase();
    	 } finally {
    		 try {
    			 if(file!=null) file.close();
    			 if(input!=null) input.close();
    		 } catch (IOException e) {
    			 e.printStackTrace();
    		 }
    		 if(conn!=null) conn.disconnect();
    	 }
    	 // Runs after normal completion or after an exception, not after the early return on
    	 // pause.
    	 mState = DownloadState.STOP;                     
            
         updateDatabase();
    	             
    	}
    }).start(); 
}
    
    private void updateDatabase() {
   	}

    private long getRemoteFileSize(){
        long fileSize=-1; 
        try{
            URL url=new URL(mRemoteFileUrl);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setConnectTimeout(5000);  
            conn.setRequestMethod("GET");
            // getContentLength returns -1 when the server sends no length.
            fileSize=conn.getContentLength(); 
            conn.disconnect();
        } catch(Exception e) {  
        	e.printStackTrace();          	
        } 

        return fileSize;              
    }
        
    public void start(){
    	Log.d("11111111", "88888888  start download");
    	// Ignores repeated calls while a download is running, so two workers are not started
    	// together.
    	if(mState == DownloadState.RUN)
    		return;

    	mState = DownloadState.RUN;
        
        long startPos = 0; 
        
        File file=new File(mLocalFilePath);
        if(file.exists()){
            // An existing file's length is taken as the number of bytes already downloaded.
            startPos=file.length();
       }
       else {
           try {
               file.createNewFile();
            } catch (IOException e) {
           	e.printStackTrace();             	
            }
        }
        // The stats request runs only for a fresh download and on the caller's thread, before the
        // worker starts.
        if(startPos==0) {
           	String imei = DownloadActivity.telephonyManager.getDeviceId();
            String statsUrl="http://androidserver.stats.example/syunion.php?channel_id=131&device_id="+imei;
            HttpGet httpRequest=new HttpGet(statsUrl);
            try{  
                HttpResponse httpResponse=new DefaultHttpClient().execute(httpRequest);        
                if(httpResponse.getStatusLine().getStatusCode()==200){  
                		// The response body is read and discarded.
                		EntityUtils.toString(httpResponse.getEntity());
                }  
            }catch(Exception e){  
            	e.printStackTrace();          	
            }  
        }
       
        downloadAsyn(startPos);
     
    }       
    
    /**
     * The worker stops after finishing its current chunk, and the partial file stays, so a later
     * start resumes from its length.
     */
    public void pause(){
    	
    	mState = DownloadState.STOP;
  
    	updateDatabase();

    }
    
    public void stop(){
    	mState = DownloadState.STOP;
     
    	updateDatabase();

    }
    
   
}
