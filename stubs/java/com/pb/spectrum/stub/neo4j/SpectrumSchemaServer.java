/*
 * STAND-IN launcher: starts a real Neo4j 4.4 (neo4j-harness, in process) with the stand-in
 * spectrum.schema procedures, its Bolt connector on the host and port of neo4j.uri
 * (default bolt://localhost:7687), and runs until stopped.
 */
package com.pb.spectrum.stub.neo4j;

import java.net.URI;

import org.neo4j.configuration.connectors.BoltConnector;
import org.neo4j.configuration.helpers.SocketAddress;
import org.neo4j.harness.Neo4j;
import org.neo4j.harness.Neo4jBuilder;
import org.neo4j.harness.Neo4jBuilders;

public class SpectrumSchemaServer {

    /** Neo4j with the stand-in procedures, its Bolt connector on a free local port unless configured. */
    public static Neo4jBuilder builder() {
        return Neo4jBuilders.newInProcessBuilder()
                .withDisabledServer()
                .withProcedure(SpectrumSchemaProcedures.class);
    }

    public static void main(String[] args) throws InterruptedException {
        URI uri = URI.create(System.getProperty("neo4j.uri", "bolt://localhost:7687"));
        Neo4j neo4j = builder()
                .withConfig(BoltConnector.listen_address, new SocketAddress(uri.getHost(), uri.getPort()))
                .build();
        Runtime.getRuntime().addShutdownHook(new Thread(neo4j::close));
        System.out.println("Neo4j with the spectrum.schema stand-in listening on " + neo4j.boltURI());
        Thread.currentThread().join();
    }
}
