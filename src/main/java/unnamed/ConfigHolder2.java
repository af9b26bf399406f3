/*
 * Holds one shared Config, created by ConfigFactory.create when the class is initialized.
 */
package unnamed;

public abstract class ConfigHolder2 {

    public static final Config DEFAULT_CONFIG = ConfigFactory.create();
}
