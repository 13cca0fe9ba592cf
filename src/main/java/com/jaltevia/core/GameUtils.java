/*
 * Static helpers for an Android game SDK: reading manifest meta-data, writing string pairs to
 * SharedPreferences, keeping bookkeeping for scheduled local notifications, reporting payment and
 * custom events, and a few string utilities. Most preference writers take lines of key, separator
 * and value, split each at its first separator and commit them through one editor. The push
 * methods build preference keys by joining StringTables entries with a name, keep a registry of
 * names each followed by a separator, and all lock GameUtils.class so adds and cancels do not
 * interleave. Payment reporting checks and marks a payId-plus-step key in a map held by KarmaSDK
 * before sending through GSReporter, choosing one of two upload formats by isNewGS. simpleEncrypt
 * and simpleDecrypt apply the same byte-wise XOR against a fixed key.
 */
package com.jaltevia.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jaltevia.bean.DataBean;
import com.jaltevia.bean.PayEventBean;
import com.jaltevia.bean.UploadDataBean;
import com.jaltevia.bean.UserOrder;
import com.jaltevia.gsdistribute.GSReporter;

import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameUtils {

    /**
     * Returns null for null or "" and the string unchanged otherwise, so " " stays " ".
     */
    public static String nullIfEmpty(String str) {
        return str == null || TextUtils.isEmpty(str) ? null : str;
    }

    /**
     * Reads one entry from this app's manifest meta-data bundle; gives null when the key is
     * absent, the bundle is missing, or the package lookup throws, which is logged.
     */
    public static Object getMetaDataValue(Context context, String metaKey) {
        Object value = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            Bundle metaData = info != null ? info.metaData : null;
            if (metaData != null) {
                value = metaData.get(metaKey);
            }
        } catch (Exception e) {
            KarmaLog.logException("GameUtils-getMetaDataValue:"+e.toString());
        }
        return value;
    }
    
    /**
     * Mutates and returns the same order. The startsWith check makes repeat calls harmless: with
     * prefix P and URL "u", the first call stores "Pu" and a second leaves it. The notice URL must
     * be non-null, since startsWith on null throws outside any catch.
     */
    public static UserOrder prependBaseUrl(UserOrder order) {
        String prefix=GameHelp.getNoticePrefix2();
        String noticeUrl=order.getNoticeUrl();
        if(noticeUrl.startsWith(prefix))
        	return order;
        order.setNoticeUrl(prefix+noticeUrl);
        return order;
    }
    
    /**
     * Logging turns on only for an integer meta-data value of 0; any other integer, a missing key,
     * or a non-Integer value (the cast throws and is caught) turns it off.
     */
    public static void setLogDebug(Context context) {
    	System.out.println("日志开关1："+StringTables.strings[192]);
    	Object obj=getMetaDataValue(context, StringTables.strings[192]);
    	if(obj==null) {
    		System.out.println("日志开关1null");
    		KarmaSDK.isLog=false;
    	} else {
    		try {
    			Integer i=(Integer)obj;
    			if(i==0) {
    				System.out.println("日志开关2t");
    				KarmaSDK.isLog=true;
    			} else {
    				System.out.println("日志开关2f");
    				KarmaSDK.isLog=false;
    			}
    		} catch(Exception e) {
    			KarmaLog.logException("GameUtils-setLogDebug:"+e.toString());
        		System.out.println("日志开关e");
    			KarmaSDK.isLog=false;
    		}
    	}
    }
    
    
    /**
     * Reads the preference file named by StringTables.strings[71], the same file every push
     * bookkeeping method uses; a null context or missing key gives "".
     */
    public static String getDefaultPref(Context context,String key) {
    	if(context==null)
    		return "";
        return context.getSharedPreferences(StringTables.strings[71], Context.MODE_PRIVATE)
                .getString(key, "");
    }
    
    public static void putDefaultPrefs(Context context,String... lines) {
    	if(context==null)
    		return;
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(StringTables.strings[71], Context.MODE_PRIVATE).edit();
            for (int i=0;i<lines.length;i++) {
            	String line=lines[i];
                // The first match of strings[4] is swapped for strings[72] and the line is then
                // cut on strings[72]; both are used as regular expressions. Since split drops
                // trailing empty strings, a line with nothing after the separator yields one part
                // and the value becomes "", and parts beyond the second are dropped.
                String[] keyValue=line.replaceFirst(StringTables.strings[4], StringTables.strings[72]).split(StringTables.strings[72]);
                editor.putString(keyValue[0], keyValue.length==1?"":keyValue[1]);
            }
            // commit writes synchronously; an exception before it leaves every line of this call
            // unwritten.
            editor.commit();
        } catch (Exception ex) {
            KarmaLog.logException(ex.toString());
        }
    }
    
    /**
     * Unlike the other preference helpers, this has no null check on context and no catch.
     */
    public static void removeDefaultPref(Context context,String key) {
    	SharedPreferences.Editor editor=context.getSharedPreferences(StringTables.strings[71], Context.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.commit();
    }
    
    /**
     * Same line parsing as putDefaultPrefs, but into the file named fileName; mode 0 is
     * MODE_PRIVATE.
     */
    public static void putPrefs(Context context, String fileName,String... lines) {
    	if(context==null)
    		return;
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(fileName, 0).edit();
            for (int i=0;i<lines.length;i++) {
            	String line=lines[i];
                String[] keyValue=line.replaceFirst(StringTables.strings[4], StringTables.strings[72]).split(StringTables.strings[72]);
                editor.putString(keyValue[0], keyValue.length==1?"":keyValue[1]);
            }
            editor.commit();
        } catch (Exception ex) {
            KarmaLog.logException(ex.toString());
        }
    }
    
    public static void putPrefsDashSplit(Context context, String fileName,String... lines) {
    	if(context==null)
    		return;
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(fileName, 0).edit();
            for (int i=0;i<lines.length;i++) {
            	String line=lines[i];
                // Example: "a-b-c" becomes "aHisokaIsABigGodb-c", splits into "a" and "b-c", so
                // key a gets "b-c"; "a-" gives key a the value "".
                String[] keyValue=line.replaceFirst("-", "HisokaIsABigGod").split("HisokaIsABigGod");
                editor.putString(keyValue[0], keyValue.length==1?"":keyValue[1]);
            }
            editor.commit();
        } catch (Exception ex) {
            KarmaLog.logException(ex.toString());
        }
    }
    
    /**
     * Same lookup as getPrefFromFile: null context or missing key gives "".
     */
    public static String getPref(Context context, String fileName,String key) {
    	if(context==null)
    		return "";
        return context.getSharedPreferences(fileName, 0)
                .getString(key, "");
    }
    
    public static void putPrefsRaw(Context context, String fileName,String... lines) {
    	if(context==null)
    		return;
        try {
            SharedPreferences.Editor editor= context.getSharedPreferences(fileName, 0).edit();
            for (int i=0;i<lines.length;i++) {
            	String line=lines[i];
                // No first-separator step here: the caller must place "HisokaIsABigGod" between
                // key and value, and text after a second occurrence is dropped, so
                // "kHisokaIsABigGodvHisokaIsABigGodw" stores "v" under k.
                String[] keyValue=line.split("HisokaIsABigGod");
                editor.putString(keyValue[0], keyValue.length==1?"":keyValue[1]);
            }
            editor.commit();
        } catch (Exception ex) {
            KarmaLog.logException(ex.toString());
        }
    }
    
    public static String getPrefFromFile(Context context,String fileName,String key) {
    	if(context==null)
    		return "";
    	return context.getSharedPreferences(fileName, 0).getString(key, "");
    }
    
    /**
     * Class.forName also initializes the class; only ClassNotFoundException is caught, giving
     * null.
     */
    public static Class<?> loadClass(String clazzPath) {
    	Class<?> clazz=null;
    	try {
    		KarmaLog.logMessage("GameUtils -", "getClazz的 name:"+clazzPath);
			clazz=Class.forName(clazzPath);
		} catch (ClassNotFoundException e) {
			KarmaLog.logException("GameUtils-getClazz:"+e.toString());
		}
        return clazz;
    }
    
    public static void addOncePush(Context context,String name,int notifyId) {
    	// The class lock makes the read-modify-write of the name registry atomic with respect to
    	// the other push methods, which take the same lock.
    	synchronized(GameUtils.class) {
    		// name must not contain a match of strings[4], since putDefaultPrefs ends the key at
    		// the first match.
    		GameUtils.putDefaultPrefs(context, StringTables.strings[314]+name+StringTables.strings[4]+StringTables.strings[76]);
    		// This overwrites, so the per-name id list holds only the latest notification id followed
    		// by the separator.
    		GameUtils.putDefaultPrefs(context, StringTables.strings[314]+StringTables.strings[305]+name+StringTables.strings[4]+notifyId+StringTables.strings[291]);
    		
    		// With registry "a<sep>" (sep being strings[291]) and name "b", the write below stores
    		// "a<sep>b<sep>"; a second call for "b" finds it and leaves the registry unchanged.
    		String uids=GameUtils.getDefaultPref(context, StringTables.strings[314]);
    		if(!TextUtils.isEmpty(uids)) {
    			boolean found=false;
    			String[] names=uids.split(StringTables.strings[291]);
    			for(String s:names) {
    				if(s.equals(name)) {
    					found=true;
    					break;
    				}
    			}
    			if(!found) {
    				GameUtils.putDefaultPrefs(context, StringTables.strings[314]+StringTables.strings[4]+uids+name+StringTables.strings[291]);
    			}
    		} else {
    			GameUtils.putDefaultPrefs(context, StringTables.strings[314]+StringTables.strings[4]+name+StringTables.strings[291]);
    		}
    	}
    }
    
    /**
     * static synchronized locks GameUtils.class, the same monitor cancelAllOncePush holds, so its
     * nested call re-enters the lock instead of blocking.
     */
    public static synchronized void cancelOncePush2(Context context,String name) {
    	try {
    		String notifyIds=GameUtils.getDefaultPref(context, StringTables.strings[314]+StringTables.strings[305]+name);
    		if(!TextUtils.isEmpty(notifyIds)) {
    			String[] ids=notifyIds.split(StringTables.strings[291]);
    			for(int i=0;i<ids.length;i++) {
    				String s=ids[i];
    				if(!TextUtils.isEmpty(s)) {
    					// This deletes the notification, whose alarm cancel reads the stored
    					// info, then writes an empty value for that info. A non-numeric id
    					// throws NumberFormatException, which is caught and skips the remaining
    					// entries.
        				LocalNotificationManager.getInstance().deleteNotification(Integer.valueOf(s), context);
    					GameUtils.putDefaultPrefs(context, StringTables.strings[288]+s+StringTables.strings[4]);
    				}
    			}
    		}
    	} catch(Exception e) {
    		KarmaLog.logException("GameUtils-cancelOncePush()"+e.toString());
    	}
    }
    
    /**
     * Each registered name gets strings[75] under its own key and its notifications cancelled. The
     * registry string is kept, so a later addOncePush for that name finds it and does not append
     * it again. cancelOncePush2 catches its own exceptions, so one bad entry does not stop this
     * loop.
     */
    public static void cancelAllOncePush(Context context) {
    	synchronized(GameUtils.class) {
    		String uids=GameUtils.getDefaultPref(context, StringTables.strings[314]);
        	if(!TextUtils.isEmpty(uids)) {
        		String[] names=uids.split(StringTables.strings[291]);
        		for(String u:names) {
        			if(!TextUtils.isEmpty(u)) {
        					GameUtils.putDefaultPrefs(context, StringTables.strings[314]+u+StringTables.strings[4]+StringTables.strings[75]);
        					cancelOncePush2(context, u);
        			}
        		}
        	}
    	}
    }
    
    /**
     * Same bookkeeping as addOncePush but prefixed with strings[297], so timed pushes keep a
     * registry and id lists apart from one-time pushes.
     */
    public static void addTimedPush(Context context,String name,int notifyId) {
    	synchronized(GameUtils.class) {
    		GameUtils.putDefaultPrefs(context, StringTables.strings[297]+name+StringTables.strings[4]+StringTables.strings[76]);
    		GameUtils.putDefaultPrefs(context, StringTables.strings[297]+StringTables.strings[305]+name+StringTables.strings[4]+notifyId+StringTables.strings[291]);
    		
    		String uids=GameUtils.getDefaultPref(context, StringTables.strings[297]);
    		if(!TextUtils.isEmpty(uids)) {
    			boolean found=false;
    			String[] names=uids.split(StringTables.strings[291]);
    			for(String s:names) {
    				if(s.equals(name)) {
    					found=true;
    					break;
    				}
    			}
    			if(!found) {
    				GameUtils.putDefaultPrefs(context, StringTables.strings[297]+StringTables.strings[4]+uids+name+StringTables.strings[291]);
    			}
    		} else {
    			GameUtils.putDefaultPrefs(context, StringTables.strings[297]+StringTables.strings[4]+name+StringTables.strings[291]);
    		}
    		
    	}
    }
    
    public static void cancelTimedPush(Context context,String name) {
    	synchronized(GameUtils.class) {
    		// Reads the id list that addTimedPush writes under the same prefix and name.
    		String notifyIds=GameUtils.getDefaultPref(context, StringTables.strings[297]+StringTables.strings[305]+name);
    		if(!TextUtils.isEmpty(notifyIds)) {
    			String[] ids=notifyIds.split(StringTables.strings[291]);
    			for(int i=0;i<ids.length;i++) {
    				String s=ids[i];
    				if(!TextUtils.isEmpty(s)) {
        				// There is no try/catch here, so a non-numeric id throws to the
        				// caller.
        				LocalNotificationManager.getInstance().deleteNotification(Integer.valueOf(s), context);
    					GameUtils.putDefaultPrefs(context, StringTables.strings[288]+s+StringTables.strings[4]);
    				}
    			}
    		}
    	}
    }
    
    /**
     * Unlike cancelAllOncePush, an exception from cancelTimedPush propagates here and leaves the
     * remaining names uncancelled.
     */
    public static void cancelAllTimedPush(Context context) {
    	synchronized(GameUtils.class) {
    		String uids=GameUtils.getDefaultPref(context, StringTables.strings[297]);
        	if(!TextUtils.isEmpty(uids)) {
        		String[] names=uids.split(StringTables.strings[291]);
        		for(String u:names) {
        			if(!TextUtils.isEmpty(u)) {
        					GameUtils.putDefaultPrefs(context, StringTables.strings[297]+u+StringTables.strings[4]+StringTables.strings[75]);
        					cancelTimedPush(context, u);
        			}
        		}
        	}
    	}
    }
    
    /**
     * The key joins payId, "_" and step: "p1" and "3" give "p1_3", and a null payId gives
     * "null_3". If the map access throws, false is returned, which lets reportPayEvent send.
     */
    public static boolean isPayCalled(String payId,String step) {
  		String key=null;
  		try {
  			key=payId+"_"+step;
  			return KarmaSDK.getInstance().getPayCallMap().containsKey(key);
  		} catch(Exception e) {
  			KarmaLog.logException("isPayCalled:"+e.toString());
  		}
  		return false;
    }
    
    public static void markPayCalled(String payId,String step) {
  		String key=null;
  		try {
  			key=payId+"_"+step;
  			// Only the key's presence is checked by isPayCalled; the stored value is not read.
  			KarmaSDK.getInstance().getPayCallMap().put(key, true);
  			System.out.println("Karmasgame支付key总数："+KarmaSDK.getInstance().getPayCallMap().size());
  		} catch(Exception e) {
  			KarmaLog.logException("payCalled:"+e.toString());
  		}
    }
    
    public static synchronized void reportPayEvent(Context context,String eventId,String payStep,String eventType,String param) {
    	if(context==null)
    		return;
    	try {
    		KarmaLog.logMessage("Karmasgame准备上报", param+",步骤："+payStep);
	    	PayEventBean payEvent = new Gson().fromJson(param, PayEventBean.class);
	    	// Gson returns null for null or empty param; that step is then reported once, as one
	    	// without a payId. The check and mark run under the class lock because this method is
	    	// synchronized.
	    	if(payEvent==null)
	    		payEvent=new PayEventBean(null);
	    	if(!GameUtils.isPayCalled(payEvent.getPayId(), payStep)) {
			    // Marking before sending means a send that throws still counts as reported, so
			    // that step is not sent again for this payId.
			    GameUtils.markPayCalled(payEvent.getPayId(), payStep);
			    // The new path parses param into a JsonObject; the old path sends payStep as the
			    // item id and attaches param as raw text only when non-empty.
			    if(KarmaSDK.getInstance().isNewGS()) {
			    	UploadDataBean data = new UploadDataBean(context);
				    data.setEventId(eventId);
				    data.setLogType(eventType);
				    data.setParam(new Gson().fromJson(param, JsonObject.class));
				    GSReporter.sendUploadData(context, data);
			    } else {
			    	DataBean data = new DataBean();
			    	data.setUserDefinedEventId(eventId);
			    	data.setEventType(eventType);
			    	data.setEventItemId(payStep);
		            if (!TextUtils.isEmpty(param)) {
		            	data.setEventItemAttr(param);
		            }
		            GSReporter.userDefinedEvent2(data, context);
			    }
	    	} else {
	    		System.out.println("Karmasgame支付步骤已上报，无需重复上报："+payEvent.getPayId()+","+payStep);
	    	}
    	} catch(Exception ex) {
    		ex.printStackTrace();
    	}
    }
    
    /**
     * Same two upload paths as reportPayEvent but without the once-per-step check, so each call
     * sends an event. Exceptions, including param that Gson cannot parse as a JSON object on the
     * new path, are printed and swallowed.
     */
    public static synchronized void reportEvent(Context context,String customEventId,String desc,String eventType,String param) {
    	if(context==null)
    		return;
    	try {
    		if(KarmaSDK.getInstance().isNewGS()) {
		    	UploadDataBean data = new UploadDataBean(context);
		    	data.setEventId(customEventId);
		    	data.setLogType(eventType);
		    	data.setParam(new Gson().fromJson(param, JsonObject.class));
		    	GSReporter.sendUploadData(context, data);
    		} else {
    			DataBean data = new DataBean();
    			data.setUserDefinedEventId(customEventId);
    			data.setEventType(eventType);
                if (!TextUtils.isEmpty(param)) {
                	data.setEventItemAttr(param);
                }
                GSReporter.userDefinedEvent2(data, context);
    		}
    	} catch(Exception ex) {
    		ex.printStackTrace();
    	}
    }
    
    /**
     * Duplicates are judged by equals and hashCode, and the survivors come back in HashSet
     * iteration order, not their original order. The list must support clear and addAll.
     */
    public static void dedupeList(List list) {
  	  HashSet unique = new HashSet(list);
  	  list.clear();
  	  list.addAll(unique);
    }
    
    public static boolean isAlphanumericCode(String code) {
    	// matches requires the whole string to fit: "abc1234" passes, while "abc123" (six
    	// characters) and "abc-1234" fail. A null code throws from matcher.
    	Pattern p = Pattern.compile("[a-z0-9A-Z]{7,10}");
    	Matcher m = p.matcher(code);
    	return m.matches();
    }
    
    /**
     * Null and strings over 64 characters return null; otherwise each byte of the default-charset
     * encoding is XORed with the key byte at the same index.
     */
    public static String simpleEncrypt(String str) {
    	if(str==null)
    		return null;
		try {
    		if(str.length()>64)
    			return null;
    		byte[] a=str.getBytes();
    		byte[] b=getKeyBytes(a.length);
    		byte[] c=new byte[a.length];
    		for(int i=0;i<a.length;i++) {
    			c[i]=(byte)(a[i]^b[i]);
    		}
    		return new String(c);
		} catch (Exception e) {
			KarmaLog.logException("encryptSimpleStr"+e.toString());
		}
		return null;
    }
    
    /**
     * Copies the first len bytes of a fixed 64-byte string; both XOR methods pass their input byte
     * count, so key byte i pairs with input byte i.
     */
    public static byte[] getKeyBytes(int len) {
    	byte[] key=new byte[len];
		try {
			// 64-byte XOR key placeholder
			byte[] temp="YOUR_64_BYTE_XOR_KEY_PLACEHOLDERYOUR_64_BYTE_XOR_KEY_PLACEHOLDER".getBytes();
			System.arraycopy(temp, 0, key, 0, len);
		} catch (Exception e) {
			KarmaLog.logException("getEncryptDecryptKey"+e.toString());
		}
		return key;
    }
    
    /**
     * Same per-byte XOR as simpleEncrypt, and XOR with one key byte is self-inverse: a^k^k equals
     * a. A null str throws inside the try, so null is returned.
     */
    public static String simpleDecrypt(String str) {
    	try {
    		byte[] a=str.getBytes();
    		byte[] b=getKeyBytes(a.length);
    		byte[] c=new byte[a.length];
    		for(int i=0;i<a.length;i++) {
    			c[i]=(byte)(a[i]^b[i]);
    		}
    		return new String(c);
		} catch (Exception e) {
			KarmaLog.logException("decryptSimpleStr"+e.toString());
		}
		return null;
    }
}
