/*
 * Builder setters for seven boolean fields of a PlaybackOptions message: each one calls
 * copyOnWrite, then casts the builder's instance to PlaybackOptions and passes the value to the
 * message's setter of the same name.
 */
package unnamed;

public final class BooleanSettings extends MessageBuilder implements MessageLiteOrBuilder {
    public final void setEnabled(boolean value) {
        // This call must come before the write in every setter, because the instance is cast and
        // changed only after copyOnWrite has run.
        copyOnWrite();
        ((PlaybackOptions) instance).setEnabled(value);
    }

    public final void setVisible(boolean value) {
        copyOnWrite();
        ((PlaybackOptions) instance).setVisible(value);
    }

    public final void setLocked(boolean value) {
        copyOnWrite();
        ((PlaybackOptions) instance).setLocked(value);
    }

    public final void setPinned(boolean value) {
        copyOnWrite();
        ((PlaybackOptions) instance).setPinned(value);
    }

    public final void setMuted(boolean value) {
        copyOnWrite();
        ((PlaybackOptions) instance).setMuted(value);
    }

    public final void setHidden(boolean value) {
        copyOnWrite();
        ((PlaybackOptions) instance).setHidden(value);
    }

    public final void setSelected(boolean value) {
        copyOnWrite();
        ((PlaybackOptions) instance).setSelected(value);
    }

    public BooleanSettings(GeneratedMessageLite message) {
        super(message);
    }
}
