// Stand-in for xUtils 2.x Selector: a query over one model class's table (where / and / orderBy / limit).
package com.lidroid.xutils.db.sqlite;

import java.util.List;

public class Selector {
    private final Class<?> entityType;
    private final WhereBuilder where = new WhereBuilder();
    private final StringBuilder orderBy = new StringBuilder();
    private int limit = -1;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /**
     * Each where call is ANDed onto the conditions already given, unlike xUtils, where where
     * replaces any earlier condition and only and appends.
     */
    public Selector where(String column, String op, Object value) {
        where.append("AND", WhereBuilder.b(column, op, value));
        return this;
    }

    public Selector and(WhereBuilder builder) {
        where.append("AND", builder);
        return this;
    }

    public Selector orderBy(String column) {
        return orderBy(column, false);
    }

    public Selector orderBy(String column, boolean desc) {
        if (orderBy.length() > 0) orderBy.append(", ");
        orderBy.append(WhereBuilder.quote(column)).append(desc ? " DESC" : " ASC");
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** "SELECT * FROM table [WHERE ...] [ORDER BY ...] [LIMIT n]"; maxRows > 0 overrides the limit. */
    public String toSql(String table, int maxRows) {
        StringBuilder sb = new StringBuilder("SELECT * FROM ").append(WhereBuilder.quote(table));
        if (where.getSql().length() > 0) sb.append(" WHERE ").append(where.getSql());
        if (orderBy.length() > 0) sb.append(" ORDER BY ").append(orderBy);
        int n = maxRows > 0 ? maxRows : limit;
        if (n >= 0) sb.append(" LIMIT ").append(n);
        return sb.toString();
    }

    public List<String> getArgs() {
        return where.getArgs();
    }
}
