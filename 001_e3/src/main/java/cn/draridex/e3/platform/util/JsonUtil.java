/*
 * Turns lists of row maps (column name to value) into JSON strings with the json-lib JSONObject
 * and JSONArray types. The paging helpers wrap rows as totalCount plus result, and the image
 * helper wraps them as data plus imgCounts. In both, the row array is stored as its JSON text, so
 * a client has to parse that field a second time. The configuration helper merges one settings map
 * and a filtered set of rows into a single object. Every method is static and keeps no state
 * between calls.
 */
package cn.draridex.e3.platform.util;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class JsonUtil {
	/**
	 * Only rows whose STBH string is not exactly 3 characters long go into second; for example,
	 * STBH values 101 and 10101 keep just the 10101 row. Unlike the other helpers, second is
	 * nested as a real array rather than as text.
	 */
	public static String formatCusConfToJSON(List<Map<String, Object>> result,Map<String,Object> cusConfMap){
		JSONObject cusConfJo = new JSONObject();
		JSONObject uiNode = new JSONObject();
		JSONArray secondArray = new JSONArray();
		JSONArray uiNodeArray = new JSONArray();
		//second 拼装
		for(int i=0;i<result.size();i++){//循环数据集，拼装PORTLET为数组
			Map<String,Object> tmpMap = result.get(i);
			String ST = (String)tmpMap.get("STBH");
			if(ST.length()!=3){
				JSONObject PORTLET = new JSONObject();
				PORTLET.putAll(tmpMap);
				secondArray.add(PORTLET);
			}

		}
		
		uiNode.put("second", secondArray);
		uiNodeArray.add(uiNode);
		cusConfJo.put("theme", cusConfMap.get("ZTBH"));
		cusConfJo.put("layout", cusConfMap.get("BJ"));
		cusConfJo.put("iconHeight", cusConfMap.get("TBGD"));
		cusConfJo.put("iconWidth", cusConfMap.get("TBKD"));
		String flag = "false";
		String str = (String)cusConfMap.get("SFZDH");
		// isMax is the string true only when SFZDH equals 1 and the string false otherwise, never
		// a JSON boolean.
		if(str.equals("1")){
			flag = "true";
		}
		cusConfJo.put("isMax", flag);
		cusConfJo.put("maxPortlet", cusConfMap.get("ZDHST"));
		
		cusConfJo.put("second", secondArray);
		return cusConfJo.toString();
	}
	
	// the last element of the list carries the image count
	public static String formatImgColToJson(List<Map<String,Object>> result){
		JSONObject resultJo = null;
		JSONArray ja = new JSONArray();
		if(result!=null&&result.size()>0){
			// The loop stops one short of the end, so a list of 4 maps gives 3 data rows and puts
			// the 4th map under imgCounts. An empty or null list gives data [] and no imgCounts
			// key.
			for(int i=0;i<result.size()-1;i++){
				resultJo = new JSONObject();
				resultJo.putAll(result.get(i));
				ja.add(resultJo);
			}
		}
		resultJo = new JSONObject();
		resultJo.put("data", ja.toString());
		if(result!=null&&result.size()>0){
			resultJo.put("imgCounts", result.get(result.size()-1));
		}
		return resultJo.toString();
	}
	
	
	
	public static String formatPortletToJson(Integer totalLength,List<Map<String,Object>> result){
		JSONObject resultJo = null;
		JSONArray ja = new JSONArray();
		if(result != null && result.size() >0){
			for (int i = 0;i <result.size(); i++) {
				resultJo = new JSONObject();
				resultJo.putAll(result.get(i));
				ja.add(resultJo);
			}
		}
		resultJo = new JSONObject();
		resultJo.put("totalCount", totalLength);
		resultJo.put("result", ja.toString());
		return resultJo.toString();
	}
	
	public static String formatRightsToJson(Integer totalLength,List<Map<String,Object>> result){
		JSONObject resultJo = null;
		JSONArray ja = new JSONArray();
		if(result!=null&&result.size()>0){
			for(int i=0;i<result.size();i++){
				Map<String,Object> temp = result.get(i);
				// store EFF_DATE as its string form
				String str = temp.get("EFF_DATE").toString();
				temp.remove("EFF_DATE");
				temp.put("EFF_DATE", str);
				resultJo = new JSONObject();
				resultJo.putAll(result.get(i));
				ja.add(resultJo);
			}
		}
		resultJo = new JSONObject();
		resultJo.put("totalCount", totalLength);
		resultJo.put("result", ja.toString());
		return resultJo.toString();
	}
}
