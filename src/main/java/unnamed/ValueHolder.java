/*
 * Keeps a value and copies each assignment into its ValueCell, marking the cell as holding one.
 */
package unnamed;

public final class ValueHolder {
   public final ValueCell cell = new ValueCell();
   public Object value;

   public final void setValue(Object value) {
      this.value = value;
      this.cell.value = value;
      this.cell.hasValue = true;
   }
}
