/*
 * Finds test classes by walking a directory of .java files. Each path relative to that directory
 * becomes a class name, which is loaded by name. Those that are TestCase subclasses with a public
 * no-argument constructor are instantiated. Files whose class cannot be loaded or constructed are
 * skipped and produce no result. Every created case receives the same parameters, so all of them
 * share one transaction.
 */
package qline.testing;

import java.lang.reflect.Constructor;

import qline.basics.Array;
import qline.basics.ProcessCommunicator;
import qline.basics.ReadOnlyArray;
import qline.database.Transaction;
import qline.io.File;
import qline.qwindows.engine.Window;
import qline.scm.ModalParent;

public class TestCreator {
   private static final String DEFAULT_TESTS_DIR = "_project/tests/";
   private File testDir;

   public TestCreator() {
      this(DEFAULT_TESTS_DIR);
   }

   public TestCreator(String path) {
      testDir = new File(path);
   }

   private String removeExtension(String s) {
      int pos = s.lastIndexOf('.');
      if (pos > -1) {
         s = s.substring(0, pos);
      }
      return s;
   }

   /**
    * The root directory maps to "", a top-level entry to its bare name, and a deeper entry to
    * prefix.name. For example, testDir/a/FooTest.java gives "a", then "a.FooTest.java", and
    * getClassName strips the part after the last dot to give "a.FooTest".
    */
   private String getQualifiedName(String prefix, File f) {
      if (f.equals(testDir)) return "";
      if (prefix == null || prefix.equals("")) return f.getName();
      return prefix + "." + f.getName();
   }

   private String getClassName(String prefix, File f) {
      return removeExtension(getQualifiedName(prefix, f));
   }

   private String getPackageName(String prefix, File f) {
      return getQualifiedName(prefix, f);
   }

   private boolean isJavaFile(File f) {
      return f.toString().endsWith(".java");
   }

   public Array addTestCaseClasses(File f, String packagePrefix, Array result) {
      if (!f.exists()) return result;

      if (f.isDirectory()) {
         ReadOnlyArray files = f.getFileList();
         for (int i = 0; i < files.getSize(); i++) {
            addTestCaseClasses((File) files.get(i), getPackageName(packagePrefix, f), result);
         }
         return result;
      }

      try {
         if (isJavaFile(f)) {
            result.add(Class.forName(getClassName(packagePrefix, f)));
         }
      } catch (ClassNotFoundException e) {}

      return result;
   }

   public ReadOnlyArray createTestCases(ModalParent mp, Window parentWindow, Transaction tr, ProcessCommunicator pcomm) {
      Array result = new Array();
      ReadOnlyArray classes = addTestCaseClasses(testDir, null, new Array());

      for (int i = 0; i < classes.getSize(); i++) {
         Class c = (Class) classes.get(i);

         try {
            // getConstructor finds only a public no-argument constructor; other classes throw here
            // and are skipped.
            Constructor constructor = c.getConstructor();
            Object o = constructor.newInstance();

            if (o instanceof TestCase) {
               TestCase tc = (TestCase) o;
               tc.setParams(mp, parentWindow, tr, pcomm);
               result.add(tc);
            }
         } catch (Exception e) {}
      }

      return result;
   }
}
