/*
 * Field holder for a where condition: two alias/column/value operands, an operator and a parent
 * id.
 */
package cn.draridex.e3.platform.privilege.util;

public class WhereUtil {
    private String type;
    private  String op1_table_alias;
    private String op1_column;
    private String op1_value;
    private String operator;
    private String op2_table_alias;
    private String op2_column;
    private String op2_value;
    private int parent_where_id;
}
