// Stand-in for xUtils 2.x WhereBuilder: a WHERE condition with "?" placeholders; values stay bound arguments.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class WhereBuilder {
    private static final Set<String> OPS = new HashSet<String>(Arrays.asList(
            "=", "==", "!=", "<>", "<", "<=", ">", ">=", "LIKE", "NOT LIKE"));

    private final StringBuilder sql = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder().append(null, column, op, value);
    }

    /** Joins another builder's condition, in parentheses, with AND / OR. */
    WhereBuilder append(String joiner, WhereBuilder other) {
        if (other == null || other.sql.length() == 0) return this;
        if (sql.length() > 0) sql.append(' ').append(joiner).append(' ');
        sql.append('(').append(other.sql).append(')');
        args.addAll(other.args);
        return this;
    }

    private WhereBuilder append(String joiner, String column, String op, Object value) {
        String o = op == null ? "" : op.trim().toUpperCase(Locale.US);
        // Only these operators are accepted here, whereas xUtils 2.x WhereBuilder also takes IN
        // and BETWEEN, which throw IllegalArgumentException in this stub.
        if (!OPS.contains(o)) throw new IllegalArgumentException("unsupported operator: " + op);
        if (joiner != null && sql.length() > 0) sql.append(' ').append(joiner).append(' ');
        sql.append(quote(column)).append(' ');
        Object v = toColumnValue(value);
        if (v == null && (o.equals("=") || o.equals("=="))) {
            sql.append("IS NULL");
        } else if (v == null && (o.equals("!=") || o.equals("<>"))) {
            sql.append("IS NOT NULL");
        } else {
            // xUtils 2.x writes the value into the SQL text and quotes strings, while here it
            // stays a ? placeholder whose text is in getArgs.
            sql.append(o).append(" ?");
            args.add(String.valueOf(v));
        }
        return this;
    }

    public String getSql() {
        return sql.toString();
    }

    public List<String> getArgs() {
        return Collections.unmodifiableList(args);
    }

    /** A column name, checked to be a plain identifier and quoted. */
    public static String quote(String column) {
        if (column == null || !column.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            throw new IllegalArgumentException("bad column name: " + column);
        }
        return "\"" + column + "\"";
    }

    /** How a field value is stored: Date as epoch millis, boolean as 1/0, enum and char as text. */
    public static Object toColumnValue(Object v) {
        if (v instanceof Date) return ((Date) v).getTime();
        if (v instanceof Boolean) return ((Boolean) v) ? 1 : 0;
        if (v instanceof Enum) return ((Enum<?>) v).name();
        if (v instanceof Character) return v.toString();
        return v;
    }
}
