/*
 * Builds the query input bar: a text field with send, add and help controls, and a type selector
 * offering expression, meaning and spelling. Input reaches fireQuery from the buttons or the Enter
 * key, which decides between adding to and replacing the model's queries. parseQuery reads me(...)
 * and sp(...) shortcuts or falls back to the selected type. createQuery maps that type to a regex,
 * semantic or spelling query model. Text that yields no query brings up an error dialog.
 */
package tests.egger.InMap5.Modules.ClusterManager.QueryComposer;

import de.jensd.fx.glyphs.GlyphsDude;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import org.controlsfx.control.PopOver;
import org.controlsfx.control.textfield.CustomTextField;

import tests.egger.InMap5.Modules.ClusterManager.QueryComposer.QueryTypes.QueryModel;
import tests.egger.InMap5.Modules.ClusterManager.QueryComposer.QueryTypes.RegexQueryModel;
import tests.egger.InMap5.Modules.ClusterManager.QueryComposer.QueryTypes.SemanticQueryModel;
import tests.egger.InMap5.Modules.ClusterManager.QueryComposer.QueryTypes.SpellingQueryModel;

public class QueryComposerView extends HBox{

    ObservableList<Color> defaultColors=FXCollections.observableArrayList();
    QueryCollectionModel queryModel;
    ComboBox<String> cbQueryType;
    CustomTextField tfQuery;

    public QueryComposerView(QueryCollectionModel queryModel){
        this.queryModel=queryModel;
        setSpacing(2);

        // Index 0 makes "expression" the default; createQuery matches these exact labels, so a
        // renamed label would no longer produce a query.
        cbQueryType=new ComboBox<>();
        cbQueryType.getItems().add("expression");
        cbQueryType.getItems().add("meaning");
        cbQueryType.getItems().add("spelling");
        cbQueryType.getSelectionModel().select(0);

        tfQuery=new CustomTextField();
        Button btnNewQuery= GlyphsDude.createIconButton(FontAwesomeIcon.SEND);
        Button btnAddQuery=GlyphsDude.createIconButton(FontAwesomeIcon.SEARCH_PLUS);

        btnAddQuery.setPadding(new Insets(2));
        btnNewQuery.setPadding(new Insets(2));

        btnAddQuery.setCursor(Cursor.HAND);
        btnNewQuery.setCursor(Cursor.HAND);


        Text helpIcon=GlyphsDude
                .createIcon(FontAwesomeIcon.QUESTION_CIRCLE);
        helpIcon.setCursor(Cursor.HAND);

        Text searchIcon = GlyphsDude
                .createIcon(FontAwesomeIcon.SEARCH);

        tfQuery.setLeft(searchIcon);

        // The send, add and help controls sit inside the right side of the text field.
        HBox hbFireQuery=new HBox(btnNewQuery,btnAddQuery, helpIcon);

        hbFireQuery.setSpacing(2);
        hbFireQuery.setPadding(new Insets(1));
        hbFireQuery.setAlignment(Pos.CENTER);

        tfQuery.setPromptText(".. query");
        tfQuery.setRight(hbFireQuery);

        getChildren().addAll(tfQuery, cbQueryType);


        // The help popover holds a web view with static HTML describing the query types and
        // shortcuts and opens when the help icon is clicked.
        PopOver popOver=new PopOver();
        popOver.setHeaderAlwaysVisible(true);
        popOver.setTitle("Search Help");
        popOver.setDetachable(true);
        popOver.setArrowLocation(PopOver.ArrowLocation.TOP_RIGHT);

        BorderPane popoverPane=new BorderPane();
        WebView webView=new WebView();

        WebEngine engine=webView.getEngine();
        engine.loadContent("<h3>InMap 5 - Query Concepts</h3><p>Type " +
                "your query text and select whether you want to search for" +
                " <ul><li><i>expression: </i>concepts containing/matching " +
                "the query text you typed</li><li><i>meaning: </i>concepts " +
                "that have a similar meaning </li><li><i>spelling: </i>concepts " +
                "that " +
                "have a similar spelling</li></ul>Then hit the 'return' " +
                "key or click the 'send' button to fire a new query. Click" +
                " the 'add' button or hold down the 'shift' key while hitting " +
                "'return' to" +
                " add your query to the list of previous queries.</p><h4>Shortcuts:</h4><p><ul><li>use" +
                " the <b>me()" +
                "</b> operator " +
                "to search for similar meaning e.g. <i>me(taste)</i></li> <li>the <b>sp" +
                "()</b> operator" +
                " to search " +
                "for similar spelling e.g. <i>sp(nice)</i>.</li>" +
                "<li>prepend a <b" +

                ">('+' plus)</b> to your query or hold down the 'shift' key to add the query to the list of " +
                "previous queries" +
                ".</li>" +
                "</ul></p>");
        webView.setContextMenuEnabled(false);

        webView.setPrefWidth(400);
        webView.setPrefHeight(460);
        popoverPane.setPadding(new Insets(5));
        popoverPane.setCenter(webView);

        popOver.setContentNode(popoverPane);

        helpIcon.setOnMouseClicked(e->{
            popOver.show(helpIcon);
        });

        btnNewQuery.setOnAction((e)->{
            fireQuery(false);
        });

        btnAddQuery.setOnAction((e)->{
            fireQuery(true);
        });

        // Key releases other than Enter are ignored; Enter with Shift held adds the query, plain
        // Enter replaces the list.
        tfQuery.setOnKeyReleased(e->{
            if(e.getCode()== KeyCode.ENTER){
                if(e.isShiftDown()){
                    fireQuery(true);
                }
                else{
                    fireQuery(false);
                }
            }
        });

    }

    private void fireQuery(boolean add){

        String queryString=tfQuery.getText();

        // The add flag comes from the caller, but a leading "+" forces it true.
        if(queryString.startsWith("+")){
            add=true;
            // replace strips every plus sign, not just the first, e.g. "+a+b" becomes "ab".
            queryString=queryString.replace("+","");
        }

        // Blank input returns here, before the field is cleared.
        if(queryString.trim().equals("")){
            return;
        }

        QueryModel qm=parseQuery(queryString);

        // A null result, e.g. for "me( )" whose operand is blank, shows an error dialog instead of
        // changing the list.
        if(qm!=null){

            if(add){
                queryModel.addQuery(qm);
            }
            else{
                queryModel.replaceQuery(qm);
            }
        }
        else{

            System.err.println("invalid query:"+tfQuery.getText());

            Alert alert=new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Invalid Query");
            alert.setHeaderText("Invalid Query: "+tfQuery.getText());
            alert.setContentText("Sorry, InMap does not understand your " +
                    "query: "+tfQuery.getText());

            Optional<ButtonType> result=alert.showAndWait();
            if(result.get()!=ButtonType.OK){
                System.out.println("user pressed abort");
            }

        }

        // Runs after both a successful query and the error dialog, so the typed text is discarded
        // either way.
        tfQuery.setText("");

    }


    /**
     * Text such as "me(taste)" matches the shortcut pattern, giving operator "me" and operand
     * "taste"; anything else, e.g. "taste", is passed whole with the type selected in the combo
     * box.
     */
    private QueryModel parseQuery(String queryText){
        // let's see if the user typed a shortcut like me(banana)

        String regex="^(\\+)?(me|sp)\\((.+)\\)$";
        Pattern pattern=Pattern.compile(regex);
        Matcher matcher=pattern.matcher(queryText.trim());

        String operator="";
        String operand="";

        if(!matcher.matches()||matcher.groupCount()!=3){
            String selection=cbQueryType.getSelectionModel().getSelectedItem();
            QueryModel qm=createQuery(queryText, selection);
            return qm;
        }
        else{
            // matches already consumed the match, so the matcher is reset before find runs again;
            // the anchors allow only one match, whose groups become operator and operand.
            matcher.reset();
            while(matcher.find()){

                if(matcher.group(2)!=null){
                    operator=matcher.group(2);
                }
                if(matcher.group(3)!=null){
                    operand=matcher.group(3);
                }

            }
            QueryModel qm=createQuery(operand, operator);
            return qm;
        }

    }

    /**
     * Returns null when the text is null or blank or the type names no known query; otherwise
     * returns a query labelled with its full type name.
     */
    private QueryModel createQuery(String queryText, String queryType){

        // Each colour string is "#" followed by the hex form of that Color's hashCode.
        String similarColorValue="#"+Integer.toHexString(Color.GOLD.hashCode());
        String matchColorValue="#"+Integer.toHexString(new Color(0.15, 0.6, 0.3, .6).hashCode());
        String similarColorValue2="#"+Integer.toHexString(new Color(.5, .2, 0.3, .6).hashCode());

        if(queryText==null||queryText.trim()==""||queryText.trim().length()<=0)
        {
            return null;
        }

        QueryModel query=null;
        // Full type names match in any case, while the shortcuts "me" and "sp" match only in lower
        // case, which the pattern already guarantees; any other type leaves query null.
        if(queryType.equalsIgnoreCase("expression")){
            query=new RegexQueryModel(queryText, matchColorValue,
                    "expression");
        }
        else if(queryType.equalsIgnoreCase("meaning")||queryType.equals("me")){
            query=new SemanticQueryModel(queryText, similarColorValue,
                    "meaning");
        }
        else if(queryType.equalsIgnoreCase("spelling")||queryType.equals("sp")){
            query=new SpellingQueryModel(queryText, similarColorValue2,
                    "spelling");
        }
        return query;

    }


}
