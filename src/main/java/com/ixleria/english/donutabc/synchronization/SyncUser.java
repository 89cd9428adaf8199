/*
 * Merges the signed-in user's purchase and tag state between the cloud user record and the single
 * local user row, then writes the merged result to both sides. doSync fetches the current user and
 * reconciles each field with a helper that compares the server and local values. It puts every
 * merged value on the user and saves it, then copies the same values onto the local model and
 * updates it. The server save comes first, so if it throws, the local row keeps its old values.
 * doSaveToServer and doSaveToDataBase are empty, so all the work happens in doSync.
 */
package com.ixleria.english.donutabc.synchronization;

import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.util.Debug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 用户信息同步规则<br>
 * 钥匙解锁：服务器与本地逐位比较，取较大的值
 * 绘本ID合并时去重并排序，数据用,相隔
 * 主题标签、年龄标签取较大的值
 */
public class SyncUser extends SyncInterface {


	@Override
	protected void doSync() throws Exception {
		AVUser user =  AVUser.getCurrentUser() ; 
		// An absent or anonymous user is skipped, so nothing is read or written for them.
		if(user!=null&&!user.isAnonymous()){

			// fetch refreshes the user, so the merge compares against the current remote values.
			user.fetch(); 
			Debug.printline("同步服务器 用户的纳币"); 
			UserDBControl dcontrol = UserDBControl.getInstanc() ; 
			UserDBModel dbmodel = dcontrol.findUserDBModel() ; 
			// The coin count is taken from the server only and overwrites the local value, with no
			// merging.
			int coinNumber =  user.getInt("coinnumber") ;
			String isBuyUnit1 =  complareIsBuy(user.getString("unlockLevel1"),dbmodel.getIsBuyUnit1UI()) ;
			String isBuyUnit2 =  complareIsBuy(user.getString("unlockLevel2"),dbmodel.getIsBuyUnit2UI()) ;
			String isBuyUnit3 =  complareIsBuy(user.getString("unlockLevel3"),dbmodel.getIsBuyUnit3UI()) ;
			String isBuyUnit4 =  complareIsBuy(user.getString("unlockLevel4"),dbmodel.getIsBuyUnit4UI()) ;
			String isBuyUnit5 =  complareIsBuy(user.getString("unlockLevel5"),dbmodel.getIsBuyUnit5UI()) ;
			String isBuyUnit6 =  complareIsBuy(user.getString("unlockLevel6"),dbmodel.getIsBuyUnit6UI()) ;
			String thmetypeTag =  complaerThemeTag(user.getString("themeTypeTag"),dbmodel.getThemeTypeTag()) ;
			String childAgeTag =  complaerAgeTag(user.getString("childAgeTag"),dbmodel.getChildAgeTag()) ;
			String hasBuyBook =  complareBuyBook(user.getString("hasBuyBookOrder"),dbmodel.getHasBuyBookOrderUI()) ;
			String hasShareBook =  complareBuyBook(user.getString("hasShareBookOrder"),dbmodel.getHasShareBookOrderUI()) ;

			if(hasBuyBook==null)hasBuyBook="" ; 
			user.put("coinnumber", coinNumber) ; 
			user.put("unlockLevel1", isBuyUnit1) ; 
			user.put("unlockLevel2", isBuyUnit2) ; 
			user.put("unlockLevel3", isBuyUnit3) ; 
			user.put("unlockLevel4", isBuyUnit4) ; 
			user.put("unlockLevel5", isBuyUnit5) ; 
			user.put("unlockLevel6", isBuyUnit6) ; 
			user.put("themeTypeTag", thmetypeTag) ; 
			user.put("childAgeTag", childAgeTag) ; 
			user.put("hasBuyBookOrder", hasBuyBook) ; 
			user.put("hasShareBookOrder", hasShareBook) ; 
			user.save() ; 

			dbmodel.setCoinNumberUI(coinNumber); 
			dbmodel.setIsBuyUnit1UI(isBuyUnit1);
			dbmodel.setIsBuyUnit2UI(isBuyUnit2);
			dbmodel.setIsBuyUnit3UI(isBuyUnit3);
			dbmodel.setIsBuyUnit4UI(isBuyUnit4);
			dbmodel.setIsBuyUnit5UI(isBuyUnit5);
			dbmodel.setIsBuyUnit6UI(isBuyUnit6);
			dbmodel.setThemeTypeTag(thmetypeTag);
			dbmodel.setChildAgeTag(childAgeTag);
			dbmodel.setHasBuyBookOrderUI(hasBuyBook);
			dbmodel.setHasShareBookOrderUI(hasShareBook);
			dcontrol.update(dbmodel) ; 
		}
	}

	/**
	 * Unions two comma-separated ID lists, drops duplicates through a HashSet and sorts the result
	 * as strings. Null, empty or "0" input counts as an empty list; if both lists are empty the
	 * result is "0", and any exception also yields "0". Example: server "3,1" and local "1,2" give
	 * "1,2,3". The sort is lexicographic, so "10" comes before "9".
	 */
	private String  complareBuyBook(String servestr,
			String dbstr) { 
		String desstr = "" ; 
		String[] serverStrArr = {} ; 
		String[] dbStrArr = {} ; 
		try {
			if(servestr!=null&&servestr.length()!=0&&servestr.compareTo("0")!=0)serverStrArr = servestr.split(",") ; 
			if(dbstr!=null&&dbstr.length()!=0&&dbstr.compareTo("0")!=0)dbStrArr = dbstr.split(",") ;
			List<String> listSrc = new ArrayList<String>();
			listSrc.addAll(Arrays.asList(serverStrArr)) ; 
			listSrc.addAll(Arrays.asList(dbStrArr)) ; 
			Debug.printline(listSrc.toString()) ; 
			List<String> listDec = new ArrayList<String>() ; 
			Set<String> set = new HashSet<String>(); 
			set.addAll(listSrc);
			Iterator<String> it =set.iterator() ; 
			while(it.hasNext()){
				listDec.add(it.next()) ; 
			}
			Collections.sort(listDec) ; 
			Debug.printline(listDec.toString()) ; 
			StringBuffer buffer = new StringBuffer() ;
			if(listDec.size()>0){
				for (String string : listDec) {
					buffer.append(string) ; 
					buffer.append(",") ; 
				}  
				// Drops the trailing comma appended after the last element.
				desstr = buffer.toString().substring(0, buffer.length()-1) ;
			}else{
				desstr = "0" ; 
			}
			buffer.append(desstr) ; 
		} catch (Exception e) {
			return "0" ; 
		}
		Debug.printline(desstr) ;
		return desstr ; 
	}

	/**
	 * Keeps whichever tag is larger by String.compareTo, with null treated as empty. For example,
	 * "2" against "10" keeps "2", because the comparison goes character by character.
	 */
	private String complaerAgeTag(String string, String childAgeTag) {
		if(string==null)string="" ; 
		if(childAgeTag==null)childAgeTag = "" ;
		return string.compareTo(childAgeTag)>0?string:childAgeTag;
	}

	/**
	 * Same rule as the age tag: the lexicographically larger string wins, and null counts as "".
	 */
	private String complaerThemeTag(String string, String themeTypeTag) {
		if(string==null)string="" ; 
		if(themeTypeTag==null)themeTypeTag = "" ;
		return string.compareTo(themeTypeTag)>0?string:themeTypeTag;
	}

	@Override
	protected void doSaveToServer() throws Exception {
	}

	@Override
	protected void doSaveToDataBase() throws Exception {
	}
	/**
	 * Compares two digit strings position by position and keeps the larger digit at each place,
	 * e.g. server "1001" and local "0110" give "1111". The result's length follows the server
	 * string. Every character must be a decimal digit, or parseInt throws and the exception
	 * propagates out of doSync.
	 */
	private String complareIsBuy(String server,String db){
		StringBuilder buffer = new StringBuilder() ; 
		char[] serverChar = server.toCharArray() ; 
		char[] dbChar = db.toCharArray() ; 
		for(int i=0;i<serverChar.length;i++){
			int is = Integer.parseInt(String.valueOf(serverChar[i])) ; 
			int id = Integer.parseInt(String.valueOf(dbChar[i])) ; 
			buffer.append(is>id?serverChar[i]:dbChar[i]) ; 
		}
		Debug.printline(buffer.toString()) ;
		return buffer.toString(); 
	}
}
