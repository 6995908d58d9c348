/*
 * Writes a property map in Cypher's inline form, such as " {name: $param0, age: $param1}". Each
 * value is bound as a context parameter unless it is a FieldOperand, which is written as
 * alias.name so the property refers to another element's field.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.query;

import com.pb.spectrum.api.persistence.graph.query.Operands;
import com.pb.spectrum.api.persistence.graph.spi.EmitterContext;
import com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.CypherUtils;

import java.util.Map;

class CypherPropertiesEmitter {

    public static void emit(Map<String, Object> properties, StringBuilder builder, EmitterContext context) {
        // A null or empty map adds nothing, not even the leading space or the braces.
        if (properties == null || properties.size() == 0) {
            return;
        }
        builder.append(" ").append("{");
        boolean isFirst = true;
        for ( Map.Entry<String, Object> entry : properties.entrySet() ) {
            if (!isFirst) {
                builder.append(", ");
            }
            String keyName = CypherUtils.formatFieldName(entry.getKey());
            builder.append(keyName).append(":").append(" ");
            if (entry.getValue() instanceof Operands.FieldOperand) {
              Operands.FieldOperand operand = (Operands.FieldOperand) entry.getValue();
              builder.append(operand.getAlias()).append(".").append(operand.getName());
            } else {
                // The name is numbered from the current parameter count, so each entry gets the
                // next free name.
                String paramName = "param" + context.getParameters().size();
                context.setParameter(paramName, entry.getValue());
                builder.append("$").append(paramName);
            }

            isFirst = false;
        }
        builder.append("}");
    }
}
