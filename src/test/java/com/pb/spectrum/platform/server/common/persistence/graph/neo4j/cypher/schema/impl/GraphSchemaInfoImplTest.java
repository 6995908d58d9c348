/*
 * Checks GraphSchemaInfoImpl's registry of one key field per entity. Registering the same pair
 * twice is accepted, but a different field for a registered entity throws PersistenceException and
 * keeps the first. A lookup by a set of labels finds the key of the registered label among them,
 * and unregistering frees the entity for a new key.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.schema.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pb.spectrum.api.persistence.PersistenceException;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class GraphSchemaInfoImplTest {

  @Test
  void keyFieldsAreRegisteredOncePerEntityAndUnregistered() {
    GraphSchemaInfoImpl schemaInfo = new GraphSchemaInfoImpl();
    schemaInfo.registerKeyField("Person", "name");
    schemaInfo.registerKeyField("Person", "name");
    assertThrows(PersistenceException.class, () -> schemaInfo.registerKeyField("Person", "email"));
    assertEquals(Map.of("Person", "name"), schemaInfo.getKeyFields());
    assertEquals("name", schemaInfo.getKeyField(new LinkedHashSet<>(List.of("Employee", "Person"))));

    schemaInfo.unregisterKeyField("Person");
    assertNull(schemaInfo.getKeyField(new LinkedHashSet<>(List.of("Person"))));
    schemaInfo.registerKeyField("Person", "email");
    assertEquals(Map.of("Person", "email"), schemaInfo.getKeyFields());
  }
}
