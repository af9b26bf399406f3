/*
 * Read-only accessor interface for a fixed record of values. It declares fifteen string getters,
 * fifty-nine long getters and three boolean getters, all taking no arguments. There are no default
 * methods, so every implementation must supply all seventy-seven getters, and adding a getter here
 * breaks each existing implementation.
 */
package unnamed;

public interface MetricsSource {
    /**
     * String getters are numbered 1 to 15 but are declared in the order 1, 10 to 15, then 2 to 9.
     * Callers depend only on the names, so this order has no effect.
     */
    String getStringValue1();

    String getStringValue10();

    String getStringValue11();

    String getStringValue12();

    String getStringValue13();

    String getStringValue14();

    String getStringValue15();

    String getStringValue2();

    String getStringValue3();

    String getStringValue4();

    String getStringValue5();

    String getStringValue6();

    String getStringValue7();

    String getStringValue8();

    String getStringValue9();

    /**
     * Long getters are declared in plain order from 1 to 59.
     */
    long getLongValue1();

    long getLongValue2();

    long getLongValue3();

    long getLongValue4();

    long getLongValue5();

    long getLongValue6();

    long getLongValue7();

    long getLongValue8();

    long getLongValue9();

    long getLongValue10();

    long getLongValue11();

    long getLongValue12();

    long getLongValue13();

    long getLongValue14();

    long getLongValue15();

    long getLongValue16();

    long getLongValue17();

    long getLongValue18();

    long getLongValue19();

    long getLongValue20();

    long getLongValue21();

    long getLongValue22();

    long getLongValue23();

    long getLongValue24();

    long getLongValue25();

    long getLongValue26();

    long getLongValue27();

    long getLongValue28();

    long getLongValue29();

    long getLongValue30();

    long getLongValue31();

    long getLongValue32();

    long getLongValue33();

    long getLongValue34();

    long getLongValue35();

    long getLongValue36();

    long getLongValue37();

    long getLongValue38();

    long getLongValue39();

    long getLongValue40();

    long getLongValue41();

    long getLongValue42();

    long getLongValue43();

    long getLongValue44();

    long getLongValue45();

    long getLongValue46();

    long getLongValue47();

    long getLongValue48();

    long getLongValue49();

    long getLongValue50();

    long getLongValue51();

    long getLongValue52();

    long getLongValue53();

    long getLongValue54();

    long getLongValue55();

    long getLongValue56();

    long getLongValue57();

    long getLongValue58();

    long getLongValue59();

    /**
     * Three boolean getters end the interface. Nothing here fixes which values an implementation
     * returns.
     */
    boolean isFlagEnabled1();

    boolean isFlagEnabled2();

    boolean isFlagEnabled3();
}
