/*
 * Stand-in for the host platform's DBRoute: names the database a statement runs on. The stand-in
 * has one database, so every route reaches it.
 */
package kd.bos.db;

public class DBRoute {
  public static final DBRoute meta = new DBRoute();
}
