// Stand-in for xUtils 2.x DbException: thrown by DbUtils when a database or mapping step fails.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
