/*
 * Pairs a name with its ConfigValue in two final fields that are set once.
 */
package unnamed;

public final class NamedConfig {

    public final String name;
    public final ConfigValue config;

    public NamedConfig(String name, ConfigValue config) {
        this.name = name;
        this.config = config;
    }
}
