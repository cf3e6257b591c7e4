/*
 * Validates controller data by running its checks in a fixed order and returning at the first
 * failure, with its texts key and parameters. The checks are: a class name, a package, valid
 * dotted parts, then at least one handler. For each handler: a valid unique method name, at most
 * one default handler, a view, then its parameters. Data that passes every check gets the shared
 * VALID result.
 */
package solvitix.navigator.mvc;

import java.util.HashSet;
import java.util.Set;

import solvitix.navigator.mvc.model.ControllerData;
import solvitix.navigator.mvc.model.ControllerData.RequestHandler;
import solvitix.navigator.mvc.model.ControllerData.RequestParam;

/**
 * Checks what the MVC controller page dialog gathered before a controller is generated from it.
 * A failed check names a texts key and its parameters.
 */
public class ControllerValidator {
    /**
     * With a null message isValid is true; the parameters are an empty array.
     */
    private static final ValidationResult VALID = new ValidationResult(null);

    public static ValidationResult validate(ControllerData data) {
        String className = data.getClassName();
        if (className == null || className.isEmpty()) {
            return new ValidationResult("mvc.validation.no-class-name");
        }
        // "Home" fails for having no package, while "app.Home" passes.
        if (className.indexOf('.') == -1) {
            return new ValidationResult("mvc.validation.no-package", className);
        }
        // The limit -1 keeps empty parts, so "app..Home" and "app.Home." fail on an empty part.
        for (String part : className.split("\\.", -1)) {
            if (!isIdentifier(part)) {
                return new ValidationResult("mvc.validation.invalid-class-name", className);
            }
        }
        if (data.getRequestHandlers().isEmpty()) {
            return new ValidationResult("mvc.validation.no-request-handlers");
        }
        Set<String> methods = new HashSet<>();
        boolean defaultHandler = false;
        for (RequestHandler handler : data.getRequestHandlers()) {
            String method = handler.getMethodName();
            if (!isIdentifier(method)) {
                return new ValidationResult("mvc.validation.invalid-method-name", method);
            }
            if (!methods.add(method)) {
                return new ValidationResult("mvc.validation.duplicate-method-name", method);
            }
            // The flag is updated after this check, so a second default handler is reported under
            // its own method name.
            if (handler.isDefaultHandler() && defaultHandler) {
                return new ValidationResult("mvc.validation.many-default-handlers", method);
            }
            defaultHandler |= handler.isDefaultHandler();
            if (handler.getView().isEmpty()) {
                return new ValidationResult("mvc.validation.no-view", method);
            }
            // Parameter names must be unique only within one handler; a duplicate gets the same
            // key as an invalid name.
            Set<String> params = new HashSet<>();
            for (RequestParam param : handler.getParams()) {
                if (!isIdentifier(param.getParamName()) || !params.add(param.getParamName())) {
                    return new ValidationResult("mvc.validation.invalid-param-name", method, param.getParamName());
                }
                if (param.getRequestParamName() == null || param.getRequestParamName().isEmpty()) {
                    return new ValidationResult("mvc.validation.no-request-name", method, param.getParamName());
                }
            }
        }
        return VALID;
    }

    private static boolean isIdentifier(String text) {
        // Only character classes are checked, so a keyword such as "class" passes.
        if (text == null || text.isEmpty() || !Character.isJavaIdentifierStart(text.charAt(0))) {
            return false;
        }
        for (int i = 1; i < text.length(); i++) {
            if (!Character.isJavaIdentifierPart(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static class ValidationResult {
        private final String message;
        private final Object[] messageParams;

        ValidationResult(String message, Object... messageParams) {
            this.message = message;
            this.messageParams = messageParams;
        }

        public boolean isValid() {
            return message == null;
        }

        /** The texts key of what is wrong; null when nothing is. */
        public String getMessage() {
            return message;
        }

        public Object[] getMessageParams() {
            return messageParams;
        }
    }
}
