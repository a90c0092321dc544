/*
 * Converts between the local clock, durations, compact yyyyMMddHHmmss strings and an MM/dd HH:mm
 * display form. Two shared formatters drive most methods: sdf for full timestamps and sdf2 for the
 * date alone. Compact strings are made by stripping the separators from sdf output.
 */
package com.ralviria.qqy.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
	
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	private static SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * 将毫秒时长格式化为 时:分:秒
	 *
	 */
		public static String getTime(long time2) {
			// For example, 3725000 ms gives 3725 s, shown as 1:2:5. Fields are not zero-padded and
			// hours are not wrapped at 24.
			long time = time2 / 1000;
			int second = (int) (time % 60);
	
			int minute = (int) (time / 60 % 60);
			int hour = (int) (time / 3600);
			return hour + ":" + minute + ":" + second;
	
		}
	
		public static String getNowTime() {
			String time = sdf.format(new Date());
			// Stripping the dashes, colons and space leaves fourteen digits in yyyyMMddHHmmss
			// order.
			return time.replace("-", "").replace(":", "").replace(" ","");
		}
	
		/**
		 * 获取七天前的时间（yyyyMMddHHmmss）
		 *
		 */
		public static String getSevenDayBefore() {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DATE, - 7);
			Date monday = c.getTime();
			String time = sdf.format(monday);
			return time.replace("-", "").replace(":", "").replace(" ","");
		}
		
		 public static String getYearMonDay() {
             String time = sdf2.format(new Date()); 
             return time;
		 }
		
		/**
		 * 获取当前系统的时分秒，用于将服务器的时间与本地的时间进行绑定
		 *
		 */
		 public static String getHourMinSec() {
			 String time = sdf.format(new Date()).toString(); 
	        	// Index 11 skips the yyyy-MM-dd part and the space, leaving HH:mm:ss.
	        	return time.substring(11,time.length());
		 }



    /**
     * @param param 秒数
     */
		public static String getMyHourMinSec(long param) {
			long hour= param/3600;
			// For example, 3725 s gives hour 1, min 2, sec 5, shown as 1时2分5秒. Leading zero units
			// are dropped, so 65 gives 1分5秒, and a negative input yields 0秒.
			long min = (param-hour*3600)/60;
			long sec = param-hour*3600-min*60;
			if (sec < 0) {
				sec = 0;
			}

			if(hour > 0) {
				return hour + "时" + min + "分" + sec + "秒";
			} else if(min > 0){
				return min + "分" + sec + "秒";
			} else {
				return sec + "秒";
			}

		}
		
	//	此种形式的时间：12:00  和 14：00 来判断
		public static boolean checkStartTimeEndtime(String a, String b) {
			
			boolean result = false;
			
			String today = sdf2.format(new Date());
			
			// Both HH:mm values are placed on today's date with zero seconds so sdf can parse and
			// compare them. Equal times or an unparsable value give false.
			a = today + " " + a + ":00";
			b = today + " " + b + ":00";
			try {
	            if (sdf.parse(a).before(sdf.parse(b))) {
	                result = true;
	            }
	        } catch (ParseException e) {
	       }
			
			return result;
		}
		
	
	//由服务器的时间 格式化普通显示
	public static String parseTime1(String time) {
		
		// Expects a compact timestamp of at least twelve characters and keeps month, day, hour and
		// minute as MM/dd HH:mm.
		time = time.substring(4, 6)+"/"+time.substring(6, 8)+" "+time.substring(8,10)+":"+time.substring(10,12);
		
		return time;
	}
	
	
		public static String parseTime2(String time) {
			
			Date today = new Date();
	    	String today_str = sdf.format(today);
	    	// Reverses parseTime1: it strips the separators from MM/dd HH:mm, prefixes the current
	    	// year and appends 00 seconds, giving yyyyMMddHHmmss.
	    	String timeNew = today_str.substring(0, 4) + time.replace(" ", "").replace("/", "").replace(":", "") + "00";
			
			return timeNew;
		}
	    
	    public static String getNextTime() {
	    	long l = new Date().getTime();
			// Adds 24 hours in milliseconds to now, then cuts the compact timestamp down to MM/dd
			// HH:mm, as parseTime1 does.
			String timeNew = sdf.format(new Date(l+1000*60*60*24)).replace("-", "").replace(" ", "").replace(":", "");
			timeNew = timeNew.substring(4, 6)+"/"+timeNew.substring(6, 8)+" "+timeNew.substring(8, 10)+":"+timeNew.substring(10, 12);
			return timeNew;
	    }
	
}
