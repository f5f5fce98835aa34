package com.dravenix.app.dravenix;

/**
 * Marks a screen part that shows nothing yet.
 */
public class EmptyPlaceholder {
}
