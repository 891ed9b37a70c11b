/*
 * Pairs a name with a file's absolute path, and derives a package name from a dotted name.
 */
package LanveZo;

import java.io.File;

class NamedFile 
{
   private String name;
   private String path;
   
   public NamedFile(String name, File file) 
   {
      this.name = name;
      this.path = file.getAbsolutePath();
   }
   
   public String getName() {
      return name;
   }
   
   public String getPath() {
      return path;
   }
   
   /**
    * Returns everything before the last dot, so "a.b.C" gives "a.b"; a name with no dot gives
    * "anonymous".
    */
   public static String packageOf(String name)
   {
      String pkgname = "";
      int index = name.lastIndexOf('.');

      if(index != -1) {
         pkgname = name.substring(0, index);
      }
      else {
         pkgname = "anonymous";
      }

      return pkgname;
   }
}
