/*
 * Builds a deterministic parameter string for signing by sorting keys and joining non-empty
 * values.
 */
package com.pelnerex.localrec.lib.net;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SignUtil {

  /** 
   * 把所有参数按键排序，跳过空值，并按照"参数=参数值"的模式用连接符拼接成字符串 
   * @param params 需要排序并参与字符拼接的参数组 
   * @param signJointChar 连接符
   * @return 拼接后字符串 
   */ 
  public static String createLinkString(Map<String, ?> params, String signJointChar) {  
      List<String> keys = new ArrayList<String>(params.keySet()); 
      // Natural String order is case-sensitive, so uppercase keys sort before lowercase ones.
      Collections.sort(keys);  
      StringBuffer prestr = new StringBuffer();  
    
      for (int i = 0; i < keys.size(); i++) {  
          String key = keys.get(i);
          
          Object objvalue = params.get(key);
          String value = "";
          if(objvalue != null) {
	          value = objvalue.toString();
          }
          
          // Null values become empty and are skipped, so {b=2, a=1, c=null} joined with & gives
          // a=1&b=2.
          if(TextUtils.isEmpty(value)) {
        	  continue;
          }
          
          prestr.append(key).append("=").append(value).append(signJointChar);  
      }  
      
      // 去掉末尾多余的连接符
      if(prestr.length() > 0
    		  && !TextUtils.isEmpty(signJointChar)) {
    	  // Removes as many characters as the joiner has, e.g. two for ||; when no entry was kept,
    	  // nothing is trimmed and the result is empty.
    	  int deleteCount = signJointChar.length();
    	  while(deleteCount - 1 >= 0) {
    		  prestr.deleteCharAt(prestr.length() - 1);
    		  deleteCount--;
    	  }
      }
      
      return prestr.toString();  
  }  
}
