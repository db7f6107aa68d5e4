// three layers; Web may use both below it
model "physical"
artifact Web
{
    include "**/web/**"
    connect to Core, Base
}
artifact Core
{
    include "**/core/**"
    interface Api { include "**/core/api/**" }
    connector Out { include "**/core/**" }
    connect Out to Base
}
/* shared below everything */
artifact Base { include "**/base/**" }
