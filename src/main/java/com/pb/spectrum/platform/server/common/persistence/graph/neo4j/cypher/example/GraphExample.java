/*
 * Runs three transactions in sequence, so each starts only after the previous one has finished:
 * creating the index, writing the person and pets, and reading them back.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.example;

import com.pb.spectrum.api.persistence.graph.Direction;
import com.pb.spectrum.api.persistence.graph.Edge;
import com.pb.spectrum.api.persistence.graph.GraphProvider;
import com.pb.spectrum.api.persistence.graph.Vertex;
import com.pb.spectrum.api.persistence.graph.VertexFactory;
import com.pb.spectrum.api.persistence.graph.query.Criteria;
import com.pb.spectrum.api.persistence.graph.query.GraphResult;
import com.pb.spectrum.api.persistence.graph.query.Property;
import com.pb.spectrum.api.persistence.graph.query.Results;

import java.util.List;

import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Example of the platform's part: loads the back end's context against the setting neo4j.uri, makes
 * the name of a Person its unique identifier, saves a Person with an OWNS edge to each Pet named on
 * the command line, reads them back and prints them. Arguments: PERSON PET...
 */
public class GraphExample {

  public static void main(String[] args) {
    // Try-with-resources closes the context, and with it its beans, when main ends or throws.
    try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("graph-neo4j-context.xml")) {
      GraphProvider provider = context.getBean(GraphProvider.class);
      TransactionTemplate transactions = new TransactionTemplate(context.getBean(PlatformTransactionManager.class));

      // Runs in its own transaction before the write, so the index exists when the person is
      // saved.
      transactions.executeWithoutResult(status -> provider.getGraph().createIndex("Person", "name", true, true));

      transactions.executeWithoutResult(status -> {
        VertexFactory vertices = provider.getVertexFactory();
        // With no arguments, args[0] throws ArrayIndexOutOfBoundsException.
        Vertex person = vertices.vertex("Person").properties(Property.eq("name", args[0]));
        for (int i = 1; i < args.length; i++) {
          // Pet vertices are attached only through edges; save is called on the person alone.
          person.addEdge("OWNS", Direction.OUTGOING, vertices.vertex("Pet").properties(Property.eq("name", args[i])));
        }
        provider.getGraph().save(person);
      });

      // The pattern is the named person n0, an outgoing OWNS edge n2 and its end vertex n1; the
      // returned aliases are the ones read below.
      GraphResult result = transactions.execute(status -> provider.getGraph().query(
          provider.getGraphStatementBuilder()
              .match(Criteria.match("n0", "Person").vertexProperties(Property.eq("name", args[0]))
                  .relatesTo(Direction.OUTGOING, "n2", "OWNS").vertex("n1"))
              .returnValue(Results.alias("n0"), Results.alias("n2"), Results.alias("n1"))));

      // n0 and n1 are read as vertices and n2 as an edge, matching the element kinds in the
      // pattern.
      for (String alias : List.of("n0", "n1")) {
        for (Vertex vertex : result.get(alias, Vertex.class)) {
          System.out.println("vertex " + vertex.getId() + " " + vertex.getLabels() + " " + vertex.getProperties());
        }
      }
      for (Edge edge : result.get("n2", Edge.class)) {
        System.out.println("edge " + edge.getId() + " " + edge.getStart().getId() + " -[" + edge.getLabel() + "]-> "
            + edge.getEnd().getId());
      }
    }
  }
}
