package org.renvaren.app.lib.publication;

// Settings of a book collection
public class Settings {
}
