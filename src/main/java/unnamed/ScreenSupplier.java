/*
 * Zero-argument supplier that, on each invoke, calls one of thirty factory methods chosen by the
 * opcode. The targets cover the reorder column, the bilingual subtitle source, the guide grid, the
 * caption translator and segment engine, the guide sport and the home screen. Only the opcode is
 * stored, so every call delegates again instead of reusing an earlier value.
 */
package unnamed;

import com.zenvaria.tv.ui.components.DragHandleReorderColumnKt;
import com.zenvaria.tv.ui.screens.home.HomeScreenKt;
import com.zenvaria.tv.ui.screens.player.subtitles.bilingual.DualTrackSecondarySource;
import com.zenvaria.tv.ui.screens.tv.live.EpgGridKt;
import com.zenvaria.tv.ui.screens.tv.live.GuideSport;
import com.zenvaria.tv.ui.screens.tv.live.aisubs.GeminiCaptionTranslator;
import com.zenvaria.tv.ui.screens.tv.live.aisubs.GeminiSegmentEngine;

/**
 * Supplies the value selected by the opcode.
 */
public final class ScreenSupplier implements ZeroArgFunction {
    /**
     * Values 0 to 28 pick a case; 29 and every other byte value, negatives included, reach the
     * default initialClock call.
     */
    public final byte opcode;

    public ScreenSupplier(byte opcode) {
        this.opcode = opcode;
    }

    @Override
    public final Object invoke() {
        switch (opcode) {
            case 0:
                return DragHandleReorderColumnKt.emptyAction();
            case 1:
                return DualTrackSecondarySource.nowMillis();
            case 2:
                // Opcodes 2 to 8 supply the guide grid's initial values.
                return EpgGridKt.initialFocusedChannel();
            case 3:
                return EpgGridKt.initialFocusedProgram();
            case 4:
                return EpgGridKt.initialScrollOffset();
            case 5:
                return EpgGridKt.initialSelectedDay();
            case 6:
                return EpgGridKt.initialTimeWindow();
            case 7:
                return EpgGridKt.initialDetailsVisible();
            case 8:
                return EpgGridKt.initialFilterState();
            case 9:
                // Opcodes 9 and 10 return the results of the translator's defaultModel and the
                // engine's createDefaultClient.
                return GeminiCaptionTranslator.defaultModel();
            case 10:
                return GeminiSegmentEngine.createDefaultClient();
            case 11:
                return GuideSport.defaultSport();
            case 12:
                // Opcodes 12 to 28, together with the default branch, supply the home screen's
                // initial values.
                return HomeScreenKt.initialFocusedRow();
            case 13:
                return HomeScreenKt.initialFocusedItem();
            case 14:
                return HomeScreenKt.initialHeroItem();
            case 15:
                return HomeScreenKt.initialScrollState();
            case 16:
                return HomeScreenKt.initialMenuVisible();
            case 17:
                return HomeScreenKt.initialProfileDialog();
            case 18:
                return HomeScreenKt.initialSearchOpen();
            case 19:
                return HomeScreenKt.initialSidebarExpanded();
            case 20:
                return HomeScreenKt.initialLastFocus();
            case 21:
                return HomeScreenKt.initialTrailerPlaying();
            case 22:
                return HomeScreenKt.initialBackdrop();
            case 23:
                return HomeScreenKt.initialLoading();
            case 24:
                return HomeScreenKt.initialError();
            case 25:
                return HomeScreenKt.initialContextMenu();
            case 26:
                return HomeScreenKt.initialPendingNavigation();
            case 27:
                return HomeScreenKt.initialRowPositions();
            case 28:
                return HomeScreenKt.initialExitDialog();
            default:
                return HomeScreenKt.initialClock();
        }
    }
}
