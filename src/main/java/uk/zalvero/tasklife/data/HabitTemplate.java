/*
 * Pairs a habit name with the question asked about it.
 */
package uk.zalvero.tasklife.data;

public class HabitTemplate {
    public String name;
    public String question;

    public HabitTemplate(String name, String question) {
        this.name = name;
        this.question = question;
    }
}
