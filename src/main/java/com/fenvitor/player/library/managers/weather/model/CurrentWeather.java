package com.fenvitor.player.library.managers.weather.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Current weather of a city as the weather service reports it: the city name and, under "main",
 * the temperature in the units asked for.
 */
public class CurrentWeather {

    private String name;

    private Main main;

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("main")
    public Main getMain() {
        return main;
    }

    public void setMain(Main main) {
        this.main = main;
    }

    /**
     * The measured values of a reading.
     */
    public static class Main {

        private Double temp;

        @JsonProperty("temp")
        public Double getTemp() {
            return temp;
        }

        public void setTemp(Double temp) {
            this.temp = temp;
        }
    }
}
