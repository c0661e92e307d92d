/*
 * Declares an empty DataBase class with no fields or methods.
 */
package de.ixlerel.rel.scrmd.tr.database;

public class DataBase {
}
