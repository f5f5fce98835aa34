/*
 * Stand-in for SQLCipher's net.sqlcipher.Cursor: the served SQLCipher package carries native
 * libraries for Android devices only, so this stub hands on to android.database.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
