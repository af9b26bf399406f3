/*
 * Interface that exposes ProfileAvatarVisualEntryPoint's members and adds none of its own.
 */
package com.zenvaria.tv.ui.components;

public interface HiltWrapper_ProfileAvatarVisualEntryPoint extends ProfileAvatarVisualEntryPoint {
}
