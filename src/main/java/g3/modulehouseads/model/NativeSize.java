/*
 * Defines five distinct int constants, numbered 0 to 4 in declaration order.
 */
package g3.modulehouseads.model;

public class NativeSize {
   public static final int nativeSmall =0;
   public static final int native180 =1;
   public static final int  nativeLager =2;
   public static final int  native50 =3;
   public static final int  nativeFull =4;


}
