/*
 * Serializes any subclass to and from a Thrift protocol by reflection instead of per-class code.
 * write and read both list the struct's public instance fields through fields(), assign each an id
 * through id() and a wire type through type(), so a struct's layout on the wire follows from its
 * field declarations alone. with fills those same fields by position, which is how the stub builds
 * its args and results.
 */
package com.ralvalor.pushmanager.thrift.datatype;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TSet;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Shared base of the push manager's Thrift structs. A struct's public fields, in the order they
 * are declared, are its Thrift fields 1, 2, ...; a field named success is field 0, as in a
 * service result. Field types: int, long, String, List, Set and Map of String, or another struct.
 * Only read and write carry data.
 */
@SuppressWarnings({"rawtypes", "unchecked", "serial"})
public abstract class ThriftStruct implements TBase<ThriftStruct, TFieldIdEnum> {

    // Only public non-static fields declared on the class itself are seen, not inherited ones.
    // Reordering or inserting a declaration changes the ids of the fields that follow it, on both
    // ends of the connection.
    private List<Field> fields() {
        List<Field> fields = new ArrayList<Field>();
        for (Field f : getClass().getDeclaredFields()) {
            if (Modifier.isPublic(f.getModifiers()) && !Modifier.isStatic(f.getModifiers())) {
                fields.add(f);
            }
        }
        return fields;
    }

    // Example: in getMsg_args quantity sits at index 4, so its id is 5. In any *_result struct,
    // success sits at index 0 and gets id 0 instead of 1.
    private static short id(List<Field> fields, int i) {
        return (short) ("success".equals(fields.get(i).getName()) ? 0 : i + 1);
    }

    // Any class not listed is taken to be a nested struct, so a field of any other type must
    // implement TBase. The element types of List, Set and Map are not looked at; write and read
    // handle their elements as strings.
    private static byte type(Class<?> c) {
        if (c == int.class) return TType.I32;
        if (c == long.class) return TType.I64;
        if (c == String.class) return TType.STRING;
        if (c == List.class) return TType.LIST;
        if (c == Set.class) return TType.SET;
        if (c == Map.class) return TType.MAP;
        return TType.STRUCT;
    }

    /** Sets the fields, in their declared order, to the values given. */
    public <T extends ThriftStruct> T with(Object... values) {
        List<Field> fields = fields();
        try {
            for (int i = 0; i < values.length; i++) {
                fields.get(i).set(this, values[i]);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return (T) this;
    }

    // Null fields are left out entirely, header included, so the reader sees them as absent. int
    // and long fields box to non-null values through Field.get and are always written, 0 included.
    public void write(TProtocol out) throws TException {
        List<Field> fields = fields();
        out.writeStructBegin(new TStruct(getClass().getSimpleName()));
        try {
            for (int i = 0; i < fields.size(); i++) {
                Object v = fields.get(i).get(this);
                if (v == null) {
                    continue;
                }
                // The wire type comes from the field's declared type, not from the runtime class
                // of its value.
                byte type = type(fields.get(i).getType());
                out.writeFieldBegin(new TField(fields.get(i).getName(), type, id(fields, i)));
                if (type == TType.I32) {
                    out.writeI32((Integer) v);
                } else if (type == TType.I64) {
                    out.writeI64((Long) v);
                } else if (type == TType.STRING) {
                    out.writeString((String) v);
                } else if (type == TType.LIST) {
                    // The list header always declares STRING elements, matching readValue, which
                    // reads every element as a string.
                    out.writeListBegin(new TList(TType.STRING, ((List) v).size()));
                    writeStrings(out, (List<String>) v);
                    out.writeListEnd();
                } else if (type == TType.SET) {
                    out.writeSetBegin(new TSet(TType.STRING, ((Set) v).size()));
                    writeStrings(out, (Set<String>) v);
                    out.writeSetEnd();
                } else if (type == TType.MAP) {
                    Map<String, String> map = (Map<String, String>) v;
                    out.writeMapBegin(new TMap(TType.STRING, TType.STRING, map.size()));
                    for (Map.Entry<String, String> e : map.entrySet()) {
                        out.writeString(e.getKey());
                        out.writeString(e.getValue());
                    }
                    out.writeMapEnd();
                } else {
                    ((TBase) v).write(out);
                }
                out.writeFieldEnd();
            }
        } catch (IllegalAccessException e) {
            throw new TException(e);
        }
        // The STOP marker ends the struct, and it is the condition that ends read's loop.
        out.writeFieldStop();
        out.writeStructEnd();
    }

    private static void writeStrings(TProtocol out, Collection<String> values) throws TException {
        for (String s : values) {
            out.writeString(s);
        }
    }

    // A field is matched on both its id and its wire type. An unknown id, or a known id arriving
    // with another type, is skipped with TProtocolUtil.skip, so extra fields from a peer are
    // tolerated. Fields missing from the input keep their current values, which on a fresh
    // instance are null or 0.
    public void read(TProtocol in) throws TException {
        List<Field> fields = fields();
        in.readStructBegin();
        for (TField tf = in.readFieldBegin(); tf.type != TType.STOP; tf = in.readFieldBegin()) {
            Field field = null;
            for (int i = 0; i < fields.size(); i++) {
                // Example: reading getServer_result, an incoming id 0 of type STRUCT matches
                // success, while id 0 with type STRING matches nothing and is skipped.
                if (id(fields, i) == tf.id && type(fields.get(i).getType()) == tf.type) {
                    field = fields.get(i);
                }
            }
            if (field == null) {
                TProtocolUtil.skip(in, tf.type);
            } else {
                try {
                    field.set(this, readValue(in, tf.type, field.getType()));
                } catch (ReflectiveOperationException e) {
                    throw new TException(e);
                }
            }
            in.readFieldEnd();
        }
        in.readStructEnd();
    }

    // The element types in a collection's header are not consulted, and every element is read as a
    // string. Lists, sets and maps come back as a new ArrayList, HashSet or HashMap.
    private static Object readValue(TProtocol in, byte type, Class<?> c)
            throws TException, ReflectiveOperationException {
        if (type == TType.I32) return in.readI32();
        if (type == TType.I64) return in.readI64();
        if (type == TType.STRING) return in.readString();
        if (type == TType.LIST) {
            List<String> list = new ArrayList<String>();
            // The loop counts down from the header size, so a size of 0 yields an empty list, not
            // null.
            for (int n = in.readListBegin().size; n > 0; n--) {
                list.add(in.readString());
            }
            in.readListEnd();
            return list;
        }
        if (type == TType.SET) {
            Set<String> set = new HashSet<String>();
            for (int n = in.readSetBegin().size; n > 0; n--) {
                set.add(in.readString());
            }
            in.readSetEnd();
            return set;
        }
        if (type == TType.MAP) {
            Map<String, String> map = new HashMap<String, String>();
            for (int n = in.readMapBegin().size; n > 0; n--) {
                map.put(in.readString(), in.readString());
            }
            in.readMapEnd();
            return map;
        }
        // Only STRUCT reaches this point, because read calls readValue only after the wire type
        // equals type() of the field, and type() returns STRUCT for every class it does not list.
        // The field's class is then built through its no-argument constructor and reads itself.
        TBase struct = (TBase) c.newInstance();
        struct.read(in);
        return struct;
    }

    // Returns null for every id, since these structs have no TFieldIdEnum constants.
    public TFieldIdEnum fieldForId(int fieldId) {
        return null;
    }

    // This member and those below throw, so code must not use field-enum access, deepCopy, clear
    // or compareTo on these structs, and sorting them fails.
    public boolean isSet(TFieldIdEnum field) {
        throw new UnsupportedOperationException();
    }

    public Object getFieldValue(TFieldIdEnum field) {
        throw new UnsupportedOperationException();
    }

    public void setFieldValue(TFieldIdEnum field, Object value) {
        throw new UnsupportedOperationException();
    }

    public TBase<ThriftStruct, TFieldIdEnum> deepCopy() {
        throw new UnsupportedOperationException();
    }

    public void clear() {
        throw new UnsupportedOperationException();
    }

    public int compareTo(ThriftStruct other) {
        throw new UnsupportedOperationException();
    }
}
