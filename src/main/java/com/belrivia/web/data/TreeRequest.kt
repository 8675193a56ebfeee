/*
 * Sends a TreeRequestContent to the ICS/Incident/Tree/Minimum path through NodesRequest.
 */
package com.belrivia.web.data

class TreeRequest(content: TreeRequestContent) : NodesRequest<TreeRequestContent>("ICS/Incident/Tree/Minimum", content)
