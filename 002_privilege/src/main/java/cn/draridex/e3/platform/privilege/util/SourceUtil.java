/*
 * Classifies a request path as static by its file extension, after cutting off the query, fragment
 * and path parameters.
 */
package cn.draridex.e3.platform.privilege.util;

import org.apache.log4j.Logger;

public class SourceUtil {
    private static Logger log=Logger.getLogger(SourceUtil.class);

    private static  String[] resArray={"css","png","img","swf","gif","js","jpg"};
    
    /**
     * 判断请求的资源是否是静态资源
     * @param resource 资源地址
     * @return
     */
    public static boolean isStaticResource(String resource){
    	String path=stripParameters(resource);
    	for(int i=0;i<resArray.length;i++){
    		// The match is case-sensitive, so "A.PNG" is not treated as static.
    		if(path.endsWith("."+resArray[i])){
    			return true;
    		}
    	}
    	return false;
    }

    /**
     * Cuts at the earliest of '?', '#' or ';', so "a.js?v=1#x" becomes "a.js", which then matches
     * js.
     */
    private static String stripParameters(String resource){
    	int end=resource.length();
    	char[] marks={'?','#',';'};
    	for(int i=0;i<marks.length;i++){
    		int idx=resource.indexOf(marks[i]);
    		if(idx!=-1&&idx<end){
    			end=idx;
    		}
    	}
    	return resource.substring(0,end);
    }
}
