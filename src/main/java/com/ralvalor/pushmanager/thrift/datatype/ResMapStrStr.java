package com.ralvalor.pushmanager.thrift.datatype;

import java.util.Map;

/**
 * A push manager reply: res is a ReturnValues code, ext a JSON object text such as
 * {"reqid":...,"msgid":...}.
 */
@SuppressWarnings("serial")
public class ResMapStrStr extends ThriftStruct {
    public int res;
    public Map<String, String> value;
    public String ext;
}
