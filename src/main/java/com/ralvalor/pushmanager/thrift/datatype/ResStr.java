package com.ralvalor.pushmanager.thrift.datatype;

/**
 * A push manager reply: res is a ReturnValues code, ext a JSON object text such as
 * {"reqid":...,"msgid":...}.
 */
@SuppressWarnings("serial")
public class ResStr extends ThriftStruct {
    public int res;
    public String value;
    public String ext;
}
