/*
 * Parses raw tag text into a lowercase name and a record of attributes. An attribute with a value
 * is stored with that value, and one without a value is added only as a field name, which is how a
 * bare border is found. Attribute names are lowercased, but values keep their case.
 */
package qline.html;

import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.basics.StringUtil;

public class Tag {
    private String name;
    private Record attribs = new Record();

    public Tag(String s) {
        int len = s.length();
        int pos = 0;
        // One leading '<' and one trailing '>' are dropped, so text with or without brackets
        // parses the same way.
        if (s.charAt(pos) == '<') {
            pos++;
        }
        if (s.charAt(len - 1) == '>') {
            len--;
        }

        StringBuffer t = new StringBuffer();
        if (s.charAt(pos) == ' ') {
            pos++;
        }
        // The name runs up to the first space, so an end tag keeps its slash, as in "/table".
        for (char c; pos < len && (c = s.charAt(pos)) != ' '; pos++) {
            t.append(Character.toLowerCase(c));
        }
        name = t.toString();
        while (true) {
            char c;
            if (pos < len) {
                c = s.charAt(pos);
                if (c == ' ' || c == '\"') {
                    pos++;
                    continue;
                }
            }

            boolean hasValue = false;
            StringUtil attr = new StringUtil();
            for (; pos < len; pos++) {
                c = s.charAt(pos);
                if (c == ' ') {
                    break;
                }
                if (c == '=') {
                    hasValue = true;
                    break;
                }
                attr.append(Character.toLowerCase(c));
            }
            // This step skips spaces, quotes and '=' before the value; a quote here also marks a
            // value, even without '='.
            for (; pos < len; pos++) {
                c = s.charAt(pos);
                if (c == '\"') {
                    hasValue = true;
                }
                if (c != ' ' && c != '\"' && c != '=') {
                    break;
                }
            }
            if (hasValue) {
                StringUtil val = new StringUtil();
                // A value ends at the next quote or space, so a quoted value is cut at its first
                // space.
                for (; pos < len; ) {
                    c = s.charAt(pos++);
                    if (c == '\"' || c == ' ') {
                        break;
                    }
                    val.append(c);
                }
                attribs.put(attr.toString(), val.toString());
            } else if (attr.toString().length() > 0) {
                attribs.addField(attr.toString());
            }
            if (pos >= len) {
                return;
            }
        }
    }

    public String getName() {
        return name;
    }

    public ReadOnlyRecord getAttributes() {
        return attribs;
    }

    public String getValue(String attribute) {
        return attribs.getString(attribute);
    }
}
