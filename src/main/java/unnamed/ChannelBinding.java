/*
 * Declares a binding that registers and unregisters listeners, exposes a request id and an
 * address, and creates sessions, with nested callback interfaces. ChannelHandler.onOpen returns
 * ChannelCallbacks and ChannelCallbacks.onReply returns a ChannelHandler, so implementations can
 * pass control back and forth between the two, while ChannelOpener.onConnect supplies the first
 * handler.
 */
package unnamed;

public interface ChannelBinding {


    void bindListener(BindingListener listener);


    ResourceId getRequest();

    String getAddress();


    void unbindListener(ChannelOpener channelOpener);

    SessionInfo createSession();

    interface ChannelHandler {
        void onStart();
        void onMessage(EntryName session, ChannelError error);
        ChannelCallbacks onOpen(EntryName session);
        ChannelHandler onRedirect(ResourceId uri, EntryName error);
        void onForward(EntryName session, ResourceId destination, EntryName error);
        void onEvent(EntryName session, Object args);
    }


    interface ChannelCallbacks {
        void onError(ChannelError error);
        void onSend(ResourceId uri, EntryName session);
        void onResult(Object result);
        ChannelHandler onReply(ResourceId response);
        void onStop();
    }


    /**
     * Adds no members, so it behaves exactly as a ChannelOpener.
     */
    interface ExtendedChannelOpener extends ChannelOpener {

    }


    interface ChannelOpener {

        ChannelHandler onConnect(ResourceId uri, ConnectSource session);

        void onOpenComplete();
    }







    interface ChannelMarker {

    }
}
