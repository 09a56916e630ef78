/*
 * Posts the app's scheduled reminder notifications from a 30-second polling alarm. Each message
 * slot has a due time in milliseconds stored in alarm/time.dat, guarded by a file lock. The slot
 * count comes from the integer resource wedo1_callback_msg_amount. On each wake-up, onReceive
 * reads the slots and posts a notification for every due slot, using the string resource for that
 * slot, which opens the app's entry activity. It then reschedules or clears the slot, saves, and
 * arms the next wake-up. SetAlarm writes one slot's due time, SetTimeAlarm starts the polling, and
 * ClearTimeAlarm removes the notification and the pending wake-up.
 */
package com.engine;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimeAlarm extends BroadcastReceiver {
	/**
	 * Used both as the notification id and as the activity PendingIntent request code, so each
	 * posted reminder replaces the previous one.
	 */
	static final int NotifyID = 5934573;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Null means the slot count resource is missing or zero, or the file read failed. Only in
		// the read-failure case has ReadLocalCfg already re-armed the alarm; otherwise polling
		// stops here.
		Long larrTime[] = ReadLocalCfg(context);
		if (larrTime==null)
			return;
		
		int hour;
		try{
			// Interval in hours between repeats of a slot; if it is missing, the method returns
			// without re-arming the alarm.
			hour = context.getResources().getInteger( getIntegerId(context, "wedo1_callback_interval"));
		}catch(Exception e){
			Log.e("Engine","Lossing wedo1_callback_interval!!!!!!");
			return;
		}
		
		String clsName = context.getPackageName();
	    try{
	    	Class.forName( clsName + ".Main");
	    	clsName = clsName + ".Main";
	    }
	    catch(ClassNotFoundException e) {
	    	// Fallback entry class is package plus its last segment: for package "com.example.abc"
	    	// this tries com.example.abc.Main, then com.example.abc.abc.
	    	int pos = clsName.lastIndexOf('.');
	    	String subName;
	    	if (pos!=-1){
	    		subName = clsName.substring(pos+1);
	    	}else 
	    		subName = clsName;
	    	
	    	try{
	    		Class.forName(clsName + "." + subName);
	    		clsName = clsName + "." + subName;
	    	}
	    	catch(ClassNotFoundException e2){
	    		Log.e("Engine","app入口类要命名为com.example.ABC.Main 或  com.example.ABC.ABC");
	    		return;
	    	}
	    }
	    
		List<String> listMsg = new ArrayList<String>();	    
	    try{	    
		    for (int i=0; i < larrTime.length; i++){
		    	String msgKey = "wedo1_callback_msg" + i;
		    	// getIdentifier yields 0 for a missing name and getString(0) throws, so one
		    	// missing message aborts the whole pass.
		    	String msg = context.getResources().getString(getStringId(context, msgKey));	    	
		    	listMsg.add(msg);		    
		    }
		}catch(Exception e){
			Log.e("Engine","Lossing String wedo1_callback_msg!!!!!!");
			return;
		}
	    
	    if (listMsg.size()!=larrTime.length){
	    	Log.e("Engine","Lossing String wedo1_callback_msg AMOUNT NOT EQUAL!!!!!!");
	    	return;
	    }
	    
	    boolean bChange = false;
	    for (int i = 0; i<larrTime.length; i++){
	    	// A zero due time marks a slot that is not scheduled.
	    	if (larrTime[i]==0)
	    		continue;
	    		    		    	
	    	if (System.currentTimeMillis()>=larrTime[i]){ //触发			
	    		Intent notificationIntent;
	    		try {
					notificationIntent = new Intent(context, Class.forName(clsName));
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
					return;
				} 
	    		notificationIntent.setPackage(context.getPackageName());
	    		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		
	    		PendingIntent contentIntent = PendingIntent.getActivity(context, NotifyID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

	    		// 更新状态栏上显示的消息，点击后打开入口Activity
	            Notification notification = new Notification(context.getApplicationInfo().icon, listMsg.get(i), System.currentTimeMillis());
	            notification.setLatestEventInfo(context, listMsg.get(i), null, contentIntent);

	            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	            // Every due slot in one pass uses the same id, so only the last one posted stays
	            // visible.
	            mNotificationManager.notify(NotifyID, notification);
	            
	            // Slots 0 to 9 repeat: with hour = 24 the next due time is now plus 86,400,000 ms.
	            // Slots 10 and up fire once and are cleared to 0.
	            if (i>=10)
	            	larrTime[i] = 0L;
	            else
	            	larrTime[i] = System.currentTimeMillis() + (hour*60*60*1000L);
	            bChange=true;
	    	}	    	
	    }
	    
	    if (bChange)
	    	SaveLocalCfg(context, larrTime);
	    
	    // Re-armed on every completed pass, so the receiver keeps waking every 30 seconds while
	    // the config stays readable.
	    SetTimeAlarm(context);
	}

	public static void SetTimeAlarm(Context context){		
		Intent intent = new Intent(context, TimeAlarm.class);
		// Request code 0 with the same intent gives an equal PendingIntent, so a new call replaces
		// the pending wake-up and ClearTimeAlarm's identical one cancels it.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, 30);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
	}
	
	public static void ClearTimeAlarm(Context context){
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(NotifyID);

        Intent intent = new Intent(context, TimeAlarm.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
	}
	
	public static void SetAlarm(Context context, int id, int second) {
		Long larrTime[] = ReadLocalCfg(context);
		if (larrTime==null)
			return;
		
		// Ids at or beyond the slot count are ignored. second = 3600 gives a due time of now +
		// 3,600,000 ms, and second = 0 unschedules the slot.
		if (id<larrTime.length){			  	  			
			larrTime[id]=(second==0 ? 0 : System.currentTimeMillis()+(second*1000L));	
			
			SaveLocalCfg(context, larrTime);	
		}
	}
	 
	/**
	 * Returns 0 when no resource of that name exists, and the later lookup then throws.
	 */
	public static int getIntegerId(Context context, String name){
		return context.getResources().getIdentifier(name, "integer", context.getPackageName());
	}
	
	public static int getStringId(Context context, String name){
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}  	
	 
	/**
	 * Returns the text after the first occurrence of key up to the next CR or LF, or to the end.
	 * Example: "[time0]5\n[time1]9\n" with key "[time1]" gives "9". It returns null for empty data
	 * or an absent key.
	 */
	public static String GetString(String strData, String key){
		if (strData==null || strData.length()==0)
			return null;
		
		int pos = strData.indexOf(key);
		if (pos==-1)
			return null;

		int posEnd1 =  0;
		int posEnd2 = 0;
		int posEnd = -1;
				
		posEnd1 = strData.indexOf('\r', pos);
		posEnd2 = strData.indexOf('\n', pos);
		
		if (posEnd1==-1)
			posEnd = posEnd2;
		else if (posEnd2==-1)
			posEnd = posEnd1;
		else if (posEnd1 > posEnd2)
			posEnd = posEnd2;
		else if (posEnd1 < posEnd2)
			posEnd = posEnd1;
		
		if (posEnd==-1)
			posEnd = strData.length();
			
		return strData.substring(pos+key.length(), posEnd);
	}
	
	 protected static Long[] ReadLocalCfg(Context context){
		    File dirFile = new File("/data/data/" + context.getPackageName() + "/alarm/");
			dirFile.mkdir();
			String path = "/data/data/" + context.getPackageName() + "/alarm/time.dat";
			
			 //Msg_Amount
		    int msgamount;
		    try{
		    	msgamount = context.getResources().getInteger( getIntegerId(context, "wedo1_callback_msg_amount"));
		    }catch(Exception e){
		    	Log.e("Engine","Lossing wedo1_callback_msg_amount!!!!!!");
		    	return null;
		    }
		    if (msgamount==0){
		    	Log.e("Engine","Lossing wedo1_callback_msg_amount!!!!!!");
		    	return null;
		    }
		    
		    //////////////////////////////////////////////寻求抢占式锁 begin
			File timeFile = new File(path);
			FileLock lock=null;
			// Spins until tryLock succeeds. Both ReadLocalCfg and SaveLocalCfg take this lock, so
			// a read never overlaps a rewrite, even from another process. An overlapping lock held
			// within this process throws, and the loop catches it and retries.
			while (lock==null){
				try {
					lock = getFileLock(timeFile);
					Thread.sleep(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			//////////////////////////////////////////////寻求抢占式锁 end
			
			String buf = null;
			try {
				if (timeFile.exists()){
					try (FileInputStream fin = new FileInputStream(timeFile)) {
						// available() is taken as the whole file length for a local file.
						int length = fin.available();
						byte[] buffer = new byte[length];
						fin.read(buffer);
						buf = new String(buffer);
					}
				}
				
				releaseFileLock(lock);	//////////////////////////////////////////////////////归还锁
			} catch (IOException e) {		
				releaseFileLock(lock);	//////////////////////////////////////////////////////归还锁
				SetTimeAlarm(context);
				e.printStackTrace();
				return null;
			}
			
		    // Slots absent from the file, or all slots when the file does not exist, read as 0; a
		    // malformed number makes parseLong throw.
		    Long arrTime[] = new Long[msgamount];			
			int i=0;	
			for (;i<msgamount;i++){
				String key = String.format("[time%d]", i);
				String sTime = GetString(buf, key);
				if (sTime!=null){
					arrTime[i] = Long.parseLong(sTime);
				}
				else{
					arrTime[i] = 0L;
				}		
			}
			
			return arrTime;
	 }
	 
	 protected static void SaveLocalCfg(Context context, Long larrTime[]){
			File dirFile = new File("/data/data/" + context.getPackageName() + "/alarm/");
			dirFile.mkdir();
			String path = "/data/data/" + context.getPackageName() + "/alarm/time.dat";
		    
			File timeFile = new File(path);
			FileLock lock=null;
			while (lock==null){
				try {
					lock = getFileLock(timeFile);
					Thread.sleep(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			try {
				// The file is rewritten with one line per slot, e.g. slot 2 due at 1000 becomes
				// "[time2]1000". Write errors are swallowed.
				if (timeFile.exists())
					timeFile.delete();						
				
				File outFile = new File(path);
			    try (OutputStream os = new FileOutputStream(outFile)) {
				    for (int i=0; i<larrTime.length; i++){
				    	String tex = String.format("[time%d]%s\n", i, larrTime[i]);
					    byte[] tmp = tex.getBytes();
					    os.write(tmp, 0, tmp.length);
				    }
			    }
			} catch (Exception e) {} 
			
			releaseFileLock(lock);	//////////////////////////////////////////////////////归还锁
	 }
	 
		/*---------------获取文件锁-----------------*/
		protected static FileLock getFileLock(File file) throws IOException {
			if (!file.exists())
				file.createNewFile();
	         FileLock fl = null;
	         RandomAccessFile fi = new RandomAccessFile(file,"rw");
	         FileChannel fc = fi.getChannel(); 
	         // tryLock returns null (or throws, when this process holds it) while the lock is held
	         // elsewhere; the file is then closed. Otherwise it stays open until releaseFileLock, so
	         // the lock stays valid.
	         try {
	             fl =  fc.tryLock();
	         } finally {
	             // On success the file stays open so the lock remains valid; releaseFileLock
	             // closes it through the lock's channel.
	             if (fl == null) fi.close();
	         }
	         return fl;
		}

		/*---------------释放文件锁-----------------*/
		protected static void releaseFileLock(FileLock fl) {
			if(fl!=null){
				try {
					fl.release();
					fl.channel().close();
				} catch (IOException e) { 
				}
			}
		}
}
