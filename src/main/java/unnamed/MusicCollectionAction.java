/*
 * Function applied to a MusicCollections value that adds or removes the captured item list under
 * the captured name. Kind 0 adds and any other kind removes, and each call returns the view model
 * function's result.
 */
package unnamed;

import com.zenvaria.tv.music.MusicCollections;
import com.zenvaria.tv.ui.screens.music.MusicViewModel;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class MusicCollectionAction implements Function1 {

    public final byte kind;
    public final String name;
    public final List items;

    public MusicCollectionAction(String str, List list, byte kind) {
        this.kind = kind;
        this.name = str;
        this.items = list;
    }

    @Override
    public final Object invoke(Object obj) {
        byte b = this.kind;
        String str = this.name;
        List list = this.items;
        // The argument must be a MusicCollections, or the cast throws ClassCastException.
        MusicCollections musicCollections = (MusicCollections) obj;
        return switch (b) {
            case 0 -> MusicViewModel.addToCollection(str, list, musicCollections);
            default -> MusicViewModel.removeFromCollection(str, list, musicCollections);
        };
    }
}
