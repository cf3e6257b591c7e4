/*
 * Builds Java source text for an MVC controller class from a ControllerData description. A
 * template read once at class load is filled by String.format with the package name, the simple
 * class name and a body holding one method per request handler. Each handler becomes a
 * @RequestHandler annotation line followed by a public void method whose parameters each carry a
 * @RequestParam annotation. The handler builder appends into one shared StringBuilder, and the
 * annotation and parameter builders return fragments for it to append.
 */
package solvitix.navigator.mvc;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import solvitix.navigator.mvc.model.ControllerData;
import solvitix.navigator.mvc.model.ControllerData.RequestHandler;
import solvitix.navigator.mvc.model.ControllerData.RequestParam;
import solvitix.util.PalioUtils;

import palio.util.FileStorage;

public class ControllerGenerator {
    private static final String INDENT = "    ";
    
    /**
     * String.format fills this with the package name, the simple class name and the generated
     * body, in that order. Any other percent sign in the template must be written as %% or
     * formatting fails or misreads it.
     */
    private static final String CONTROLLER_TEMPLATE;
    static {
        try {
            CONTROLLER_TEMPLATE = FileStorage.readText(ControllerGenerator.class.getResourceAsStream("template/ControllerTemplate.txt")); //NOI18N
        } catch (IOException ex) {
            // An unreadable template makes class initialization fail, so every later use of this
            // class throws NoClassDefFoundError instead of producing output.
            throw new ExceptionInInitializerError(ex);
        }
    }
    
    public static String generateController(ControllerData controllerData) {
        String controllerContent = CONTROLLER_TEMPLATE;
        StringBuilder content = new StringBuilder();
        generateRequestHandlers(controllerData.getRequestHandlers(), content);
        String packageName = PalioUtils.getPackage(controllerData.getClassName());
        // Drops the package and its dot: when getPackage returns "palio" for
        // "palio.MvcSampleController", substring(6) leaves "MvcSampleController".
        String simpleClassName = controllerData.getClassName().substring(packageName.length() + 1);
        controllerContent = String.format(controllerContent, packageName, simpleClassName, content.toString());
        return controllerContent;
    }

    private static void generateRequestHandlers(List<ControllerData.RequestHandler> requestHandlers, StringBuilder buff) {
        for (RequestHandler requestHandler : requestHandlers) {
            generateRequestHandler(requestHandler, buff);
        }
    }

    private static void generateRequestHandler(RequestHandler requestHandler, StringBuilder buff) {
        buff.append(INDENT).append(generateRequestHandlerAnnotation(requestHandler)).append("\n"); //NOI18N
        buff.append(INDENT).append("public void ").append(requestHandler.getMethodName()).append("("); //NOI18N
        // With parameters, generateRequestParams puts each one on its own line and ends with a
        // newline, so the closing ") {" is indented on a fresh line. Without parameters it follows
        // "(" directly.
        if (!requestHandler.getParams().isEmpty()){
           buff.append(generateRequestParams(requestHandler));
           buff.append(INDENT).append(") {\n"); //NOI18N
        } else {
             buff.append(") {\n"); //NOI18N
        }
        // The method body is a single indented blank line.
        buff.append(INDENT).append(INDENT).append("\n");
        buff.append(INDENT).append("}\n\n"); //NOI18N   
    }

    private static String generateRequestHandlerAnnotation(ControllerData.RequestHandler requestHandler) {
        StringBuilder buff = new StringBuilder();
        buff.append("@RequestHandler(view=["); //NOI18N
        for (String view : requestHandler.getView()) {
            buff.append("\"").append(view).append("\","); //NOI18N
        }
        // Removing the trailing comma only when a view was written keeps the delete from eating
        // the opening bracket.
        if (!requestHandler.getView().isEmpty()) {
            buff.delete(buff.length() -1, buff.length());
        }
        buff.append("]");
        if (!requestHandler.getPrivs().isEmpty()) {
            buff.append(", privs=["); //NOI18N
            for (String priv : requestHandler.getPrivs()) {
                buff.append("\"").append(priv).append("\","); //NOI18N
            }
            buff.delete(buff.length()-1, buff.length());
            buff.append("]");
        }
        if (requestHandler.isDefaultHandler()) {
            buff.append(", defaultHandler=true"); //NOI18N
        }
        buff.append(")"); //NOI18N
        return buff.toString();
    }

    private static String generateRequestParams(RequestHandler requestHandler) {
        // The caller already skips empty lists. This guard also keeps the delete below from
        // removing a character when there are no parameters.
        if (requestHandler.getParams().isEmpty()) {
            return ""; //NOI18N
        }
        StringBuilder buff = new StringBuilder();
        for (RequestParam requestParam : requestHandler.getParams()) {
            buff.append("\n").append(INDENT).append(INDENT).append(generateRequestParamAnnotation(requestParam)).append(" ").append(requestParam.getType().getSimpleName()).append(" ").append(requestParam.getParamName()).append(","); //NOI18N
        }
        // Drops the comma after the last parameter, e.g. leaving "...String actionType,\n
        // @RequestParam(name=\"_RowID\") Long newsId" followed by the final newline.
        buff.delete(buff.length() - 1,buff.length());
        buff.append("\n");
        return buff.toString();
    }

    private static String generateRequestParamAnnotation(RequestParam requestParam) {
        StringBuilder buff = new StringBuilder();
        buff.append("@RequestParam(name=\"").append(requestParam.getRequestParamName()).append("\""); //NOI18N
        // Value and format are written only when non-null and non-empty.
        if (requestParam.getValue() != null && !requestParam.getValue().isEmpty()) {
              buff.append(", value=\"").append(requestParam.getValue()).append("\""); //NOI18N
        }
        if (requestParam.getFormat() != null && !requestParam.getFormat().isEmpty()) {
            buff.append(", format=\"").append(requestParam.getFormat()).append("\""); //NOI18N
        }
        // Required is written only when false, and then as the quoted text "false" rather than a
        // boolean literal.
        if (!requestParam.isRequired()) {
            buff.append(", required=\"").append(requestParam.isRequired()).append("\""); //NOI18N
        }
        buff.append(")"); //NOI18N
        return buff.toString();
    }

    /**
     * Prints a sample controller with two handlers, covering views, privs, an unset and a null
     * value, a format and both required settings.
     */
    public static void main(String[] args) {
        ControllerData data = new ControllerData();
        data.setClassName("palio.MvcSampleController");
        RequestHandler requestHandler = new RequestHandler();
        requestHandler.setMethodName("sampleRequestHandler");
        requestHandler.setView(Arrays.asList("jpalio.cms.header", "jpalio.cms.form", "jpalio.cms.footer"));
        requestHandler.setPrivs(Arrays.asList("jpalio.cms.updateNews", "jpalio.cms.readonly"));
        RequestParam requestParam = new RequestParam();
        requestParam.setParamName("actionType");
        requestParam.setValue("update");
        requestParam.setRequestParamName("_Action");
        requestParam.setType(String.class);
        requestParam.setRequired(true);
        requestHandler.getParams().add(requestParam);
        requestParam = new RequestParam();
        requestParam.setParamName("newsId");
        // A null value is skipped by generateRequestParamAnnotation, so this parameter's
        // annotation carries only its name.
        requestParam.setValue(null);
        requestParam.setRequestParamName("_RowID");
        requestParam.setType(Long.class);
        requestParam.setRequired(true);
        requestHandler.getParams().add(requestParam);
        data.getRequestHandlers().add(requestHandler);

        requestHandler = new RequestHandler();
        requestHandler.setMethodName("sampleRequestHandler2");
        requestHandler.setView(Arrays.asList("jpalio.cms.view"));
        requestHandler.setPrivs(Arrays.asList("jpalio.cms.readonly"));
        requestParam = new RequestParam();
        requestParam.setParamName("actionType");
        requestParam.setValue("show");
        requestParam.setRequestParamName("_Action");
        requestParam.setType(String.class);
        // Not required, so this annotation gains required="false".
        requestParam.setRequired(false);
        requestHandler.getParams().add(requestParam);
        requestParam = new RequestParam();
        requestParam.setParamName("actionDate");
        requestParam.setRequestParamName("_ActionDate");
        requestParam.setType(Date.class);
        requestParam.setRequired(false);
        // Only this parameter sets a format, so only its annotation carries format="yyyy-MM-dd".
        requestParam.setFormat("yyyy-MM-dd");
        requestHandler.getParams().add(requestParam);
        data.getRequestHandlers().add(requestHandler);
        System.out.println(ControllerGenerator.generateController(data));
    }
}
