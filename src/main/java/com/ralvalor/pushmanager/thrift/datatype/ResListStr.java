package com.ralvalor.pushmanager.thrift.datatype;

import java.util.List;

/**
 * A push manager reply: res is a ReturnValues code, ext a JSON object text such as
 * {"reqid":...,"msgid":...}.
 */
@SuppressWarnings("serial")
public class ResListStr extends ThriftStruct {
    public int res;
    public List<String> value;
    public String ext;
}
