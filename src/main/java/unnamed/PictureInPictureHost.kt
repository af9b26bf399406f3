package unnamed

/**
 * Implementers keep a set of listeners; removal only affects a listener that was added earlier.
 */
interface PictureInPictureHost {
    /**
     * Adds a listener for Picture-in-Picture mode changes.
     *
     * @param listener the listener to be added
     */
    fun addOnPictureInPictureModeChangedListener(listener: PictureInPictureListener)

    /**
     * Removes a listener added with [addOnPictureInPictureModeChangedListener].
     *
     * @param listener the listener to be removed
     */
    fun removeOnPictureInPictureModeChangedListener(listener: PictureInPictureListener)
}
