/*
 * Holds one controller's data: a class name and an ordered, mutable list of request handlers, each
 * with a method name, view and privilege codes, a default flag and typed parameters. Callers fill
 * the lists through the getters, which hand out the live lists. getUsedObjects and getUsedPrivs
 * then merge the codes of all handlers.
 */
package solvitix.navigator.mvc.model;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * What the MVC controller page dialog gathers: the controller's class and its request handlers,
 * each with its parameters, views and privileges.
 */
public class ControllerData {
    private String className;
    private final List<RequestHandler> requestHandlers = new ArrayList<>();

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * The live list, not a copy: handlers are added by adding to it, and the merge methods read it
     * on each call.
     */
    public List<RequestHandler> getRequestHandlers() {
        return requestHandlers;
    }

    /** The codes of the view objects of all handlers, each once. */
    public Iterable<String> getUsedObjects() {
        // A LinkedHashSet keeps first-seen order and drops repeats, so views [a, b] and [b, c]
        // give a, b, c; a new set is built on each call, so changing it does not reach the
        // handlers.
        Set<String> used = new LinkedHashSet<>();
        for (RequestHandler handler : requestHandlers) {
            used.addAll(handler.getView());
        }
        return used;
    }

    /** The codes of the privileges of all handlers, each once. */
    public Iterable<String> getUsedPrivs() {
        // The same merge as for views, so privileges [p] and [p, q] give p, q.
        Set<String> used = new LinkedHashSet<>();
        for (RequestHandler handler : requestHandlers) {
            used.addAll(handler.getPrivs());
        }
        return used;
    }

    /**
     * One handler method; view and privs start empty, and their setters swap in the given list,
     * which the merge methods then read directly.
     */
    public static class RequestHandler {
        private String methodName;
        private List<String> view = new ArrayList<>();
        private List<String> privs = new ArrayList<>();
        private boolean defaultHandler;
        private final List<RequestParam> params = new ArrayList<>();

        public String getMethodName() {
            return methodName;
        }

        public void setMethodName(String methodName) {
            this.methodName = methodName;
        }

        public List<String> getView() {
            return view;
        }

        public void setView(List<String> view) {
            this.view = view;
        }

        public List<String> getPrivs() {
            return privs;
        }

        public void setPrivs(List<String> privs) {
            this.privs = privs;
        }

        public boolean isDefaultHandler() {
            return defaultHandler;
        }

        public void setDefaultHandler(boolean defaultHandler) {
            this.defaultHandler = defaultHandler;
        }

        public List<RequestParam> getParams() {
            return params;
        }
    }

    /**
     * One parameter of a handler: the method parameter's name and Java type and the request
     * parameter it is bound to, plus a value, a required flag and a format that the dialog sets.
     */
    public static class RequestParam {
        private String paramName;
        private Class<?> type;
        private String requestParamName;
        private String value;
        private boolean required;
        private String format;

        public String getParamName() {
            return paramName;
        }

        public void setParamName(String paramName) {
            this.paramName = paramName;
        }

        public Class<?> getType() {
            return type;
        }

        public void setType(Class<?> type) {
            this.type = type;
        }

        public String getRequestParamName() {
            return requestParamName;
        }

        public void setRequestParamName(String requestParamName) {
            this.requestParamName = requestParamName;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public boolean isRequired() {
            return required;
        }

        public void setRequired(boolean required) {
            this.required = required;
        }

        public String getFormat() {
            return format;
        }

        public void setFormat(String format) {
            this.format = format;
        }
    }
}
