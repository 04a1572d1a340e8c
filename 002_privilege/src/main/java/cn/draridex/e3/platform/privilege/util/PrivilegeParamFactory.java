/*
 * Generates Java source for a constants class from the privilege rows of one application. It reads
 * the rows from PrivilegeDAO, then writes PrivilegeParam.java in the process's working directory,
 * with one documented public static String field per row.
 */
package cn.draridex.e3.platform.privilege.util;

import cn.draridex.e3.platform.privilege.dao.PrivilegeDAO;

import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service("PrivilegeParamFactory")
public class PrivilegeParamFactory {
    @Autowired
    @Qualifier("PrivilegeDAO")
    private PrivilegeDAO privilegeDAO;

    public void createFile(String packagePath,int appId){
        List list=privilegeDAO.queryPrivilege(appId);
        // The append flag false truncates any existing file, so each call replaces the whole
        // generated class.
        try (FileWriter fw=new FileWriter("PrivilegeParam.java",false)) {
            fw.write("package "+packagePath+"; ");
            fw.write("\r\n");
            fw.write("public class PrivilegeParam{");
            fw.write("\r\n");
            for(int i=0;i<list.size();i++){
                // Each row must be a HashMap holding name, type and id; a missing key makes
                // toString throw NullPointerException.
                HashMap map=(HashMap)list.get(i);
                String name=map.get("name").toString();
                String type=map.get("type").toString();
                String id=map.get("id").toString();
                fw.write("/** ");
                fw.write("\r\n");
                fw.write("* "+name);
                fw.write("\r\n");
                fw.write("*/ ");
                fw.write("\r\n");
                // For example, type MENU and id 12 give PRI_MENU_12="12".
                fw.write("public static String PRI_"+type+"_"+id+"=\""+id+"\";");
                fw.write("\r\n");
            }
            fw.write("}");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
