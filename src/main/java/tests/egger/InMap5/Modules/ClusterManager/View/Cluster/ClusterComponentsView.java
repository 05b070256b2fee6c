/*
 * Flow of cluster components that wraps at a preferred width of 450 pixels and animates its
 * children's layout changes through a LayoutAnimator.
 */
package tests.egger.InMap5.Modules.ClusterManager.View.Cluster;

import javafx.scene.layout.FlowPane;

import tests.egger.InMap5.Helper.LayoutAnimator;

public class ClusterComponentsView extends FlowPane {
    /**
     * Field initialisers run before the constructor body, so the check below sees true.
     */
    boolean ANIMATE_LAYOUT = true;

    public ClusterComponentsView() {
        setPrefWrapLength( 450 );

        if( ANIMATE_LAYOUT )    {
            // animate layout change within the FlowPane
            LayoutAnimator animator = new LayoutAnimator();
            animator.observe( this.getChildren() );
        }
    }
}
