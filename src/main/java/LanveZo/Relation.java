/*
 * Holds a named relation that points at a table column and may be marked with a leading star.
 * parse turns pipe-separated text into a vector of these, format writes such a vector back as text
 * joined by " | ", and toString renders one relation in that same form.
 */
package LanveZo;

import java.util.Vector;

public class Relation
{
   public static final int STAR_TYPE = 0;
   public static final int PLAIN_TYPE = 1;
   public String name  = "";
   /**
    * Expected to be STAR_TYPE or PLAIN_TYPE; any value other than STAR_TYPE prints without a star.
    */
   public int kind;
   public String alias = "";
   public String table = "";
   public String column = "";
   public RelationOwner owner;

   @Override
   public String toString()
   {
      StringBuilder buf = new StringBuilder();
      
      if(kind == STAR_TYPE) {
         buf.append("*");
      }
      
      buf.append(name).append("(");
      buf.append(table).append(".").append(column);
      buf.append(")");
      
      return buf.toString();
   }

   /**
    * Null or empty input throws. Each piece is read by locating "(" and ")". For "*emp(dept.id)",
    * start is 4, so the name is "emp" and kind is STAR_TYPE; table and column come from "dept.id"
    * when it splits into exactly two parts.
    */
   public static Vector<Relation> parse(String relations)
      throws DataContextException
   {
      if(StringUtil.isNullOrEmpty(relations)) {
         throw new DataContextException("Parse", 
            "The relationship can not be empty");
      }
         
      String[] relArr = StringUtil.split(relations, true, "|");
      
      if(relArr != null && relArr.length > 0)
      {
         Relation rel = null;
         Vector<Relation> relV = new Vector<Relation>();
         
         for(String relation : relArr)
         {
            int start = relation.indexOf("(");
            int stop = relation.indexOf(")"); 
            
            // start > 0 requires text before "(", so "(t.c)" is skipped without any error. A lone
            // "*" passes this check and yields an empty name.
            if(start > 0 && stop > start)
            {
               rel = new Relation();

               String name = "";
               int type = PLAIN_TYPE;
               
               if(relation.startsWith("*")) 
               {
                  name = relation.substring(1, start);
                  type = STAR_TYPE;
               }
               else {
                  name = relation.substring(0, start);
               }
               
               rel.name = name;
               rel.kind = type;
               
               String join = relation.substring(start + 1, stop);

               if(StringUtil.isNullOrEmpty(join) == false)
               {
                   String[] cols = StringUtil.split(join, true, ".");
                   
                   // A join that is empty or does not split into exactly two parts leaves table
                   // and column as empty strings.
                   if(cols.length == 2) {
                       rel.table = cols[0];
                       rel.column = cols[1];
                   }
               }

               relV.add(rel);
            }
         }
         
         return relV;
      }
      
      // Reached only when split gives null or no pieces. Non-empty input whose pieces are all
      // skipped returns an empty vector instead.
      return null; 
      
   }//parse

   /**
    * A null or empty vector gives "". The dot is always written, so a relation with no table or
    * column prints as "name(.)".
    */
   public static String format(Vector<Relation> relv)
   {
      StringBuilder buf = new StringBuilder();

      for(int index=0; relv != null && relv.size() > index; index++) 
      {
         if(index > 0) { buf.append(" | "); }

         Relation rel = relv.get(index);

         if(rel.kind == STAR_TYPE) 
         {
            buf.append("*");
         }

         buf.append(rel.name).append("(");
         buf.append(rel.table).append(".").append(rel.column);
         buf.append(")");
      }

      return buf.toString();
   }

}
