/*
 * Unit tests of small SQL model classes that run without a server: a COUNT function, the type-info
 * record, qualified table names built from catalog nodes, binding one name from another, the
 * relation-list parser and formatter, and a composite tree of data elements. The table helper
 * hands out anonymous TableNode objects whose metadata reads properties from a fixed map. The
 * qualified-name tests check both the text forms, bracketed SQL and the angle-bracket debug form,
 * and that copies carry every field.
 */
package LanveZo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class SqlModelTest {

    @Test
    void countGivesOnePerRow() throws Exception {
        // With distinct set, evaluating one row still yields 1, so evaluate gives a row's share of
        // the count rather than a running total.
        CountFunction count = new CountFunction(true);
        assertEquals(1, count.evaluate(new Object[] { "a" }));
        assertEquals("COUNT", count.name);
        assertTrue(count.distinct);
    }

    @Test
    void typeInfoRecordHasNineteenFields() {
        assertEquals(19, new TypeInfoRecord().fields.length);
    }

    /**
     * The metadata is a lambda returning props::get, so every property lookup on the node reads
     * the given map; the address is always "addr".
     */
    private static TableNode table(String name, Map<String, String> props) {
        return new TableNode() {
            public SchemaObject getParentSchema() { return null; }
            public String getTableName() { return name; }
            public String getTableAddress() { return "addr"; }
            public TableMetadata getMetadata() { return () -> props::get; }
        };
    }

    @Test
    void tableNameFromNodeCopiesAndRenders() throws Exception {
        // The string "TRUE" marks the name as a pseudo-column; the "yes" case below shows that
        // other true-looking text does not.
        TableNode node = table("x", Map.of("ISPSEUDOCOLUMN", "TRUE"));
        Guid guid = new Guid();
        QualifiedTableName n = new QualifiedTableName(node, null, guid);
        assertTrue(n.isPseudoColumn());
        assertSame(node, n.getCatalogObject());
        assertEquals("addr", n.getBindableAddress());
        assertFalse(new QualifiedTableName(table("x", Map.of("ISPSEUDOCOLUMN", "yes")), null, guid).isPseudoColumn());
        // A name built from the node alone renders as just the bracketed table name.
        assertEquals("[x]", n.appendTo(new StringBuilder()).toString());

        QualifiedTableName t = new QualifiedTableName(node, null, "a]b", guid, "addr", "t", null);
        t.setSource("src");
        t.setTarget("dst");
        t.setPseudoColumn(true);
        // The alias t qualifies the name, and a closing bracket inside a name is doubled, so "a]b"
        // is written as [a]]b].
        assertEquals("[t].[a]]b]", t.appendTo(new StringBuilder()).toString());
        assertEquals("<a]b:" + guid + ":t>", t.toString());
        // The copy is a new object but keeps every field, including source, target and the
        // pseudo-column flag set after construction.
        QualifiedName c = t.copy();
        assertNotSame(t, c);
        assertEquals(List.of(node, "a]b", guid, "addr", "t", "src", "dst", true),
                List.of(c.getCatalogObject(), c.getName(), c.getGuid(), c.getBindableAddress(), c.getAlias(),
                        c.getSource(), c.getTarget(), c.isPseudoColumn()));
    }

    @Test
    void bindFromTakesOwnerNameAndGuidUnlessEmpty() throws Exception {
        Guid guid = new Guid();
        QualifiedTableName n = new QualifiedTableName(null, null, "x", guid, null, null, null);
        // A reference with an empty name changes nothing: the name stays x and the guid stays the
        // original one.
        n.bindFrom(new QualifiedName(null, null, "", new Guid(), null, null, null));
        assertEquals("<x:" + guid + ":null>", n.toString());

        QualifiedName ref = new QualifiedName(null, null, "y", new Guid(), null, null, null);
        ref.setOwner("o");
        // A reference with owner "o" and name "y" passes its owner, name and guid to the bound
        // name.
        n.bindFrom(ref);
        assertEquals(List.of("o", "y", ref.getGuid()), List.of(n.getOwner(), n.getName(), n.getGuid()));

        // same owner: the current binding must be valid first
        n.setGuid(null);
        assertThrows(DataContextException.class, () -> n.bindFrom(ref));
    }

    @Test
    void relationsParseAndFormatRoundTrip() throws Exception {
        // Of the five pipe-separated items, "(a.b)" has no name and "bad" has no parentheses, so
        // both are dropped; "x(a.b.c)" is kept with empty table and column. A leading "*" gives
        // STAR_TYPE.
        Vector<Relation> v = Relation.parse("*orders(o.id)|items(i.oid)|(a.b)|bad|x(a.b.c)");
        assertEquals(3, v.size());
        assertEquals(List.of(Relation.STAR_TYPE, "orders", "o", "id"), List.of(v.get(0).kind, v.get(0).name, v.get(0).table, v.get(0).column));
        assertEquals(List.of(Relation.PLAIN_TYPE, "items", "i", "oid"), List.of(v.get(1).kind, v.get(1).name, v.get(1).table, v.get(1).column));
        assertEquals(List.of("x", "", ""), List.of(v.get(2).name, v.get(2).table, v.get(2).column));
        String text = Relation.format(v);
        // Items are joined with " | ", and empty parts print as "x(.)"; parsing that text and
        // formatting it again gives the same string.
        assertEquals("*orders(o.id) | items(i.oid) | x(.)", text);
        assertEquals(text, Relation.format(Relation.parse(text)));
        assertEquals("items(i.oid)", v.get(1).toString());
        DataContextException e = assertThrows(DataContextException.class, () -> Relation.parse(""));
        assertEquals("The relationship can not be empty", e.getMessage());
    }

    @Test
    void compositeVisitsChildrenInOrderAndClonesDeeply() throws Exception {
        CompositeElement inner = new CompositeElement();
        DataElement a = DataElement.parse("SELECT x, y FROM t"), b = new DataElement(null);
        inner.addChild(b);
        CompositeElement root = new CompositeElement();
        root.addChild(a);
        root.addChild(inner);
        List<DataElement> seen = new ArrayList<>();
        // The walk is depth-first and reports only leaf elements: a from the root, then b from
        // inside inner; the composites themselves are not passed.
        root.accept(seen::add);
        assertEquals(List.of(a, b), seen);

        CompositeElement copy = (CompositeElement) root.clone();
        seen.clear();
        copy.accept(seen::add);
        assertEquals(2, seen.size());
        assertNotSame(a, seen.get(0));
        // Adding a column to the cloned a leaves the original with its two columns x and y, so the
        // clone does not share column lists.
        seen.get(0).getColumns().add(new ColumnAlias("z", null));
        assertEquals(2, a.getColumns().size());
        assertNotSame(b, seen.get(1));
        assertNotSame(inner, copy.getChildren().get(1));
        assertNull(copy.getPayload());
    }
}
