/*
 * Converts fixed-size string fields between Java strings and byte buffers through char/byte
 * converters. The converters start at their defaults until addClientData replaces them, together
 * with the comparison-function name, with those configured for a table's field. Writing zero-pads
 * a value that is shorter than the field, and reading trims the trailing zero bytes.
 */
package qline.sep;

import qline.application.Application;
import qline.database.BaseAbortException;
import qline.io.ByteToCharConverter;
import qline.io.CharToByteConverter;

class StringField extends FieldType
   {
   private String compFun = null;
   private ByteToCharConverter byte2char = ByteToCharConverter.DEFAULT;
   private CharToByteConverter char2byte = CharToByteConverter.DEFAULT;
   
   public StringField()
      {
      compFun = Application.app.getDefaultStringCompFun();
      }
   
   void checkSize(int size)
      {
      if (size <= 0) throw new SepError("Bład typu pola - zła długość");
      }
   
   String getCFName()
	   {
      return compFun;
	   }
   
   void put(byte[] buf, int ofs, int size, Object value)
      {
      checkSize(size);
      String str = (String) value;
      int len = str.length();
      // The limit is checked against the character count, not against the encoded byte count.
      if (len > size) throw new BaseAbortException("Zbyt długi string - should be:"+size+" is:"+len+" value:"+str);
      char2byte.getBytes(str,buf,ofs);
      for (int i = len; i < size; i++) buf[ofs+i] = 0;
      }
   
   Object get(byte[] buf, int ofs, int size)
      {
      checkSize(size);
      // Scans back from the end to the last non-zero byte. For example, size 5 holding
      // 'a','b',0,0,0 gives l = 2 and "ab", and an all-zero field gives l = 0, an empty string.
      int l; for (l = size; ; l--) if (l <= 0) break; else if (buf[ofs+l-1] != 0) break;
      return byte2char.getString(buf,ofs,l);
      }
   
   void addClientData(String tableName, String fieldName)
      {
      compFun = Application.app.getBaseTabDefBlock(tableName).getFieldCompFun(fieldName);
      String convName = Application.app.getBaseTabDefBlock(tableName).getFieldConverter(fieldName);
      byte2char = ByteToCharConverter.getInstance(convName);
      char2byte = CharToByteConverter.getInstance(convName);
      }
   }
