package com.belrivia.web.data;

import com.belrivia.util.EntityType;

import java.util.UUID;

import app.immutable.ImmutableList;

/**
 * Represents the request content for an incident's organization tree below an assignment or team.
 */
public final class TreeRequestContent extends EntityRequestContent
{
    private final ImmutableList<NodeReference> assignments;
    private final int numChildLevels;

    /**
     * Initializes a new instance of the {@link TreeRequestContent} class.
     */
    private TreeRequestContent(UUID incidentUuid, ImmutableList<NodeReference> assignments)
    {
        super(incidentUuid);

        this.assignments = assignments;
        // Always one level: only the direct children of the node are requested.
        numChildLevels = 1;
    }

    /**
     * Creates a tree request content object for the specified assignment or team.
     */
    public static TreeRequestContent create(
        UUID incidentUuid, NodeReference nodeRef)
    {
        // The null checks come before isParent, which dereferences nodeRef.
        if (incidentUuid == null) {
            throw new IllegalArgumentException("incidentUuid must not be null.");
        }
        if (nodeRef == null) {
            throw new IllegalArgumentException("NodeReference must not be null.");
        }

        if (!isParent(nodeRef)) {
            throw new IllegalArgumentException("NodeReference must be an assignment or team.");
        }

        // The request always carries exactly one node.
        return new TreeRequestContent(incidentUuid, ImmutableList.of(nodeRef));
    }

    /**
     * Only assignments and teams can have children in the organization tree.
     */
    private static boolean isParent(NodeReference nodeRef)
    {
        EntityType type = nodeRef.getEntityType();
        return (type == EntityType.ASSIGNMENT || type == EntityType.TEAM);
    }
}
