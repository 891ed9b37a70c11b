/*
 * Fixed record set up through FixedRecord.initialize with arguments 19 and 4.
 */
package LanveZo;

class TypeInfoRecord extends FixedRecord {
  public TypeInfoRecord() {
    initialize(19, 4);
  }
}
