/*
 * Stores sixteen arguments and, when invoked with a Composer and an Integer, passes them to one of
 * two composable calls chosen by the kind byte. The first constructor sets kind 1 and routes to
 * SettingsScreenKt.SettingsInputSection. The second sets kind 0 and routes to
 * BasicSecureTextFieldKt.c. The fields are shared Object slots whose meaning depends on kind, so
 * the constructor that filled them decides which casts in invoke are valid.
 */
package unnamed;

import android.view.View;

import androidx.compose.foundation.ScrollState;
import androidx.compose.foundation.interaction.MutableInteractionSource;
import androidx.compose.foundation.text.BasicSecureTextFieldKt;
import androidx.compose.foundation.text.KeyboardOptions;
import androidx.compose.foundation.text.SecureTextFieldController;
import androidx.compose.foundation.text.input.InputTransformation;
import androidx.compose.foundation.text.input.KeyboardActionHandler;
import androidx.compose.foundation.text.input.TextFieldDecorator;
import androidx.compose.foundation.text.input.TextFieldState;
import androidx.compose.foundation.text.input.internal.CodepointTransformation;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.focus.FocusManager;
import androidx.compose.ui.graphics.Brush;
import androidx.compose.ui.text.TextStyle;

import com.zenvaria.tv.ui.screens.settings.SettingsScreenKt;

import java.util.List;
import java.util.Set;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class DispatchingLambda implements Function2 {
    /**
     * Selects the branch in invoke: 0 takes the secure text field call, and any other value takes
     * the settings section; the constructors only ever set 0 or 1.
     */
    public final byte kind;
    public final boolean flag;
    /**
     * This slot holds the InputTransformation for kind 0 and the onDismiss callback for kind 1.
     * Every Object slot below is reused the same way, paired by position rather than by name.
     */
    public final Object transformation;
    public final Object controller;
    public final Object state;
    public final Object modifier;
    public final boolean enabled;
    public final boolean readOnly;
    public final Object style;
    public final Object options;
    public final Object handler;
    public final Object function;
    public final Object source;
    public final Object brush;
    public final Object codepointTransformation;
    public final Object decorator;
    public final Object scrollState;

    /**
     * Builds a kind 1 instance. Each argument goes into the slot that invoke's default branch
     * reads back at the same argument position; for example, label goes to controller and is
     * passed fourth, as a String.
     */
    public DispatchingLambda(boolean flag, boolean enabled, ZeroArgFunction onDismiss, String label, String text, ZeroArgFunction onConfirm, MutableState textState, boolean readOnly, FocusManager focusManager, View view, ZeroArgFunction onNext, ZeroArgFunction onPrevious, List items, String selected, Set selectedSet, Function1 onSelect) {
        this.kind = (byte) 1;
        this.flag = flag;
        this.enabled = enabled;
        this.transformation = onDismiss;
        this.controller = label;
        this.state = text;
        this.modifier = onConfirm;
        // textState lands in the style slot, and invoke casts it back to MutableState, not
        // TextStyle.
        this.style = textState;
        this.readOnly = readOnly;
        this.options = focusManager;
        this.handler = view;
        this.function = onNext;
        this.source = onPrevious;
        this.brush = items;
        this.codepointTransformation = selected;
        this.decorator = selectedSet;
        this.scrollState = onSelect;
    }

    /**
     * Builds a kind 0 instance whose slots match their names and follow the argument order of
     * BasicSecureTextFieldKt.c.
     */
    public DispatchingLambda(boolean flag, InputTransformation inputTransformation, SecureTextFieldController secureTextFieldController, TextFieldState textFieldState, Modifier modifier, boolean enabled, boolean readOnly, TextStyle textStyle, KeyboardOptions keyboardOptions, KeyboardActionHandler keyboardActionHandler, Function2 function2, MutableInteractionSource mutableInteractionSource, Brush brush, CodepointTransformation codepointTransformation, TextFieldDecorator textFieldDecorator, ScrollState scrollState) {
        this.kind = (byte) 0;
        this.flag = flag;
        this.transformation = inputTransformation;
        this.controller = secureTextFieldController;
        this.state = textFieldState;
        this.modifier = modifier;
        this.enabled = enabled;
        this.readOnly = readOnly;
        this.style = textStyle;
        this.options = keyboardOptions;
        this.handler = keyboardActionHandler;
        this.function = function2;
        this.source = mutableInteractionSource;
        this.brush = brush;
        this.codepointTransformation = codepointTransformation;
        this.decorator = textFieldDecorator;
        this.scrollState = scrollState;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composer, Object changed) {
        switch (this.kind) {
            case 0:
                return BasicSecureTextFieldKt.c(this.flag, (InputTransformation) this.transformation, (SecureTextFieldController) this.controller, (TextFieldState) this.state, (Modifier) this.modifier, this.enabled, this.readOnly, (TextStyle) this.style, (KeyboardOptions) this.options, (KeyboardActionHandler) this.handler, (Function2) this.function, (MutableInteractionSource) this.source, (Brush) this.brush, (CodepointTransformation) this.codepointTransformation, (TextFieldDecorator) this.decorator, (ScrollState) this.scrollState, (Composer) composer, (Integer) changed);
            // Any kind other than 0 reaches this branch, and its casts assume the slots were
            // filled by the first constructor.
            default:
                return SettingsScreenKt.SettingsInputSection(this.flag, this.enabled, (ZeroArgFunction) this.transformation, (String) this.controller, (String) this.state, (ZeroArgFunction) this.modifier, (MutableState) this.style, this.readOnly, (FocusManager) this.options, (View) this.handler, (ZeroArgFunction) this.function, (ZeroArgFunction) this.source, (List) this.brush, (String) this.codepointTransformation, (Set) this.decorator, (Function1) this.scrollState, (Composer) composer, (Integer) changed);
        }
    }
}
